package com.albelix.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.contrast.R;
import com.albelix.legend.LegendMembershipActivity;
import com.albelix.locationFinder.LocationFinderActivity;
import com.albelix.module.Module;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.news.NewsListViewActivity;
import com.albelix.shopFront.ShopFrontActivity;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.google.android.material.snackbar.Snackbar;

import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * The home screen's frame: a pull-to-refresh scroll view of tiles, one per module, and a flash
 * message for errors. A tile opens its module's screen with the module under "Module_PARCEL_KEY".
 */
public abstract class HomeBaseFragment extends Fragment {

    SwipeRefreshLayout swipeRefreshLayout;
    ScrollView scrollView;
    FlashMessage flashMessage;
    /** The tiles of the last home screen loaded; null until one has loaded. */
    ArrayList<Module> moduleList;
    /** "GRID" puts two tiles in a row, anything else one. */
    String homeLayout;
    boolean forceRefresh = false;
    int viewWidth;
    int viewHeight;
    private LinearLayout tiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        scrollView = view.findViewById(R.id.home_scroll_view);
        flashMessage = view.findViewById(R.id.flash_message);
        tiles = view.findViewById(R.id.home_tiles);
        ((BaseActivity) getActivity()).updateRefreshColor(swipeRefreshLayout);
        return view;
    }

    public abstract void reloadPage();

    void setTitle(String title) {
        ((BaseActivity) getActivity()).getActiveActionBar().setTitle(title);
    }

    void showSnackBar(String message) {
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    /** Ends the progress wheel and the refresh spinner. */
    void stopLoading() {
        ((BaseActivity) getActivity()).hideProgressWheel(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    /** Colours the bar from the style, and rebuilds the menu, whose items follow the config. */
    void updateActionBar() {
        ((BaseActivity) getActivity()).updateActionBar();
        getActivity().invalidateOptionsMenu();
    }

    /** The app's tiles hold no values of their own to fetch besides the home screen. */
    void loadDynamicDataFromServer() {
    }

    KinesisEventLog getEventLogger() {
        return ((BaseActivity) getActivity()).getEventLogger();
    }

    void updateHomeScreen() {
        flashMessage.hide(false);
        tiles.removeAllViews();
        int columns = "GRID".equals(homeLayout) ? 2 : 1;
        LinearLayout row = null;
        for (int i = 0; i < moduleList.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                row.setWeightSum(columns);
                tiles.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView tile = (TextView) getLayoutInflater().inflate(R.layout.home_tile, row, false);
            tile.setText(moduleList.get(i).getName());
            tile.setBackgroundColor(MFStyle.getInstance().getThemeColor());
            tile.setTextColor(MFStyle.getInstance().getThemeContrastColor());
            final Intent intent = intentFor(moduleList.get(i));
            if (intent != null) {
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tile.getLayoutParams();
            params.weight = 1;
            row.addView(tile, params);
        }
    }

    /** The screen of the module's type, or null when the app holds none. */
    private Intent intentFor(Module module) {
        Intent intent = new Intent();
        switch (module.type) {
            case NEWS:
                intent.setClass(getActivity(), NewsListViewActivity.class);
                break;
            case WEB_VIEW:
                intent.setClass(getActivity(), ActivityWebView.class);
                break;
            case LEGEND_MEMBERSHIP:
                intent.setClass(getActivity(), LegendMembershipActivity.class);
                break;
            case SHOP_FRONT:
                intent.setClass(getActivity(), ShopFrontActivity.class);
                break;
            case LOCATION_FINDER:
                intent.setClass(getActivity(), LocationFinderActivity.class);
                break;
            default:
                return null;
        }
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(module));
        return intent;
    }
}
