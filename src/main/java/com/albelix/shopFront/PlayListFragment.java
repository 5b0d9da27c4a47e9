/*
 * Shows a shop front's playlist in a swipe-to-refresh list and reports the load result to the tab
 * fragment that hosts it. The shop front id is read from the fragment arguments in onCreateView,
 * and every later loadData call sends that id. loadData runs once after the view is created, again
 * on each pull-to-refresh, and on becoming visible when GSBus asks for it. On success the rows go
 * to PlayListAdapter, the request's feature flags go to the ShopFrontTabFragment registered under
 * PLAYLIST_TAB_FRAGMENT_NAME, and that fragment's bottom navigation is shown or hidden to match.
 * On error a FlashMessage with a retry button is shown, and both outcomes are logged through
 * KinesisEventLog.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.contrast.R;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListAdapter;
import com.albelix.shopFront.api.GetPlayListApi;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListFragment extends ActivityBaseFragment {

    /**
     * Tag that loadData's success path passes to the activity's support fragment manager to find
     * the host ShopFrontTabFragment, so the host has to be added under this exact tag.
     */
    public static final String PLAYLIST_TAB_FRAGMENT_NAME = "PlayListTabFragmentName";
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;
    RecyclerView listView;
    boolean isVisible = false;
    boolean isLoading = false;
    private FlashMessage flashMessage;
    private TabLayout mSlidingTabLayout;
    private PlayListAdapter adapter;
    private String shopFrontId;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Builds the fragment with its arguments in a Bundle, which the framework keeps when it
     * recreates the fragment. The module is wrapped with Parceler as a ShopFrontModule, and the
     * shop front id is stored under the key that onCreateView reads back.
     */
    static PlayListFragment newInstance(Module module, String shopFrontId) {
        PlayListFragment f = new PlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, module));
        args.putString("ModelHomeScreen_PARCEL_KEY", shopFrontId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mf_playlist_activity, container, false);
        setHasOptionsMenu(true);
        // shopFrontId has to be set here, before any loadData call, because every request is built
        // from it. This assumes the arguments were set through newInstance.
        shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");
        listView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);

// The display metrics describe the size of the base window area

        DisplayMetrics metrics = new DisplayMetrics();
        // The window width in pixels is read once here and handed to the adapter's constructor.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowWidth = metrics.widthPixels;


        // The adapter starts with no data and receives its rows only through setData in the
        // success callback.
        adapter = new PlayListAdapter(getActivity(), null,windowWidth);
        listView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        // A pull starts a new request, and both the success and error callbacks stop the spinner
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        flashMessage = (FlashMessage) view.findViewById(R.id.flash_message);
        // Posting defers the first load until after view creation has returned. The spinner is
        // switched on before the request starts, and either callback switches it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows from the adapter's current data on every resume without fetching again.
        adapter.notifyDataSetChanged();

    }

    /**
     * Only sets the flag; no loading starts from here.
     */
    @Override
    public void pageDidLoad() {


        this.isVisible = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A reload happens on becoming visible only when GSBus reports that the bookings list
        // needs updating. Before onCreateView, while swipeRefreshLayout and the shop front id
        // are still null, nothing is loaded; onViewCreated loads then.
        if (isVisibleToUser) {
            try {
                if (swipeRefreshLayout != null && GSBus.getInstance().isNeedToUpdateBookingsList()) {
                    loadData();

                    swipeRefreshLayout.setRefreshing(true);
                }
            } catch (NullPointerException e) {
            }

        }
    }

    @Override
    public ShopFrontModule getModule() {
        return (ShopFrontModule) super.getModule();
    }

    @Override
    protected void userDidClickOnLoginButton() {

    }

    /**
     * Each call builds and fires a new GetPlayListApi for shopFrontId. Both callbacks first return
     * if the fragment has no activity, then do all view work inside runOnUiThread.
     */
    private void loadData() {


        GetPlayListApi apiClient = new GetPlayListApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final Object response) {

                if (getActivity() == null) {
                    return;
                }


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity before this runs.
                        if (getActivity() == null) {
                            return;
                        }
                        // The response is used as a raw list, and a null or empty list falls
                        // through to the empty-state message below.
                        final ArrayList playList = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);

                        adapter.setData(playList);
                        ShopFrontTabFragment shopFrontTabFragment = (ShopFrontTabFragment)
                                getActivity().getSupportFragmentManager().findFragmentByTag(PLAYLIST_TAB_FRAGMENT_NAME);
                        // The filter item depends only on the module's discoveryEnabled, while the
                        // three history flags come from fields of the finished request and are
                        // copied into the tab fragment.
                        boolean discoveryEnabled = getModule().discoveryEnabled;
                        shopFrontTabFragment.setCompletedWorkoutsEnabled(((GetPlayListApi) request).completedWorkoutsEnabled);
                        shopFrontTabFragment.setFavouritesEnabled(((GetPlayListApi) request).favouritesEnabled);
                        shopFrontTabFragment.setRecentlyViewedEnabled(((GetPlayListApi) request).recentlyViewedEnabled);

                        // Example: completed false, recently viewed true, favourites false gives
                        // historiesEnabled true, so the bar and its history item are shown; if
                        // discovery is also false the filter item is hidden. With all four false
                        // the whole bar is GONE.
                        boolean historiesEnabled = shopFrontTabFragment.isCompletedWorkoutsEnabled() ||
                                shopFrontTabFragment.isRecentlyViewedEnabled() || shopFrontTabFragment.isFavouritesEnabled();
                        shopFrontTabFragment.bottomNavigationView.setVisibility(discoveryEnabled || historiesEnabled ? View.VISIBLE : View.GONE);
                        shopFrontTabFragment.bottomNavigationView.getMenu().findItem(R.id.action_filter).setVisible(discoveryEnabled);
                        shopFrontTabFragment.bottomNavigationView.getMenu().findItem(R.id.action_history).setVisible(historiesEnabled);


                        // Any message left by an earlier error is hidden first, so a message is
                        // shown only when this result is empty.
                        flashMessage.hide(false);
                        if (playList == null || playList.size() == 0) {
                            // An earlier error's title and retry button are cleared.
                            flashMessage.setTitleText(null);
                            flashMessage.hideButton();
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);

                        // Success event: header params, SL API details and body are filled in,
                        // then save runs before submit.
                        KinesisEventLog kinesisEventLog = getEventLogger();

                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", shopFrontId);
                        kinesisEventLog.setSLApiDetails(request, true);
                        kinesisEventLog.addBodyParam("shopfrontId", shopFrontId);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError responseError) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(responseError.getTitle());
                        flashMessage.setSubTitleText(responseError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the message and calls loadData again; the spinner is not
                        // restarted, so nothing shows progress until the next callback.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage alertMessage) {
                                flashMessage.hide(true);
                                loadData();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);

                        // Failure event: the API error is attached before the same header and body
                        // params as on success.
                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.setApiError(responseError);
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_FAILED.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", shopFrontId);
                        kinesisEventLog.setSLApiDetails(request, false);
                        kinesisEventLog.addBodyParam("shopfrontId", shopFrontId);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();


                    }
                });
            }
        });
        apiClient.fire();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The options menu callback sets the screen title from the module's name.
        setTitle(getModule().getName());
    }

}
