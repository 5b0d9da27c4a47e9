/*
 * Shows one playlist collection: a header with an image, title, subtitle and description, and
 * below it the rows in PlayListViewAllAdapter. The collection id comes from the launching intent.
 * loadData sends it, together with every intent extra whose key starts with "client_", through
 * GetPlayListCollectionApi. A successful response is kept in the header field and drawn by
 * updateView. An error clears the header so updateView hides it, and shows a FlashMessage with
 * retry. Both outcomes are logged through KinesisEventLog.
 */
package com.albelix.shopFront;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.contrast.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListViewAllAdapter;
import com.albelix.shopFront.api.GetPlayListCollectionApi;
import com.albelix.shopFront.modal.PlayListHeader;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

/*
* This activity used for display the initial
* data of the workout play list collection*/
public class PlayListViewAllActivity extends BaseActivity {
    private PlayListViewAllAdapter playListAdapter;

    RecyclerView listView;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last header received. It is null before the first success and after any error, and
     * updateView hides every header view while it is null.
     */
    private PlayListHeader header;
    /**
     * Id sent with every collection request and logged as both the source id and the widget id.
     */
    private String collectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_playlist_viewall_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The title stays blank until a successful response sets it to the header's title.
        getActiveActionBar().setTitle("");


        if (collectionId == null) {
            try {
                // Read from the "detail_view_article_id" extra. If the extra is absent,
                // getStringExtra returns null and loadData passes that null to the API.
                this.collectionId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException e) {

            }
        }

        listView = (RecyclerView) findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(llm);
        playListAdapter = new PlayListViewAllAdapter(this, null);
        listView.setAdapter(playListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });


        flashMessage = (FlashMessage) this.findViewById(R.id.flash_message);

        // Posted so the first load starts after onCreate returns, with the spinner already on.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

    }

    private void loadData() {


        GetPlayListCollectionApi apiClient = new GetPlayListCollectionApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, final Object response) {
                PlayListViewAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayListSection playListSection = (PlayListSection) response;
                        // The action bar title and the stored header both come from the response
                        // before updateView reads the header.
                        getActiveActionBar().setTitle(playListSection.header.title);
                        header = playListSection.header;
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(playListSection);
                        updateView();
                        flashMessage.hide(false);
                        // An empty rows list brings up a subtitle-only message; the title and
                        // retry button left by an earlier error are cleared first.
                        if (playListSection == null || playListSection.rows.size() == 0) {
                            // An earlier error's title and retry button are cleared.
                            flashMessage.setTitleText(null);
                            flashMessage.hideButton();
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);


                        KinesisEventLog kinesisEventLog = getEventLogger();
                        // Success event, with the collection id sent both as the source id and as
                        // "shopfront-widgetId".
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", collectionId);
                        kinesisEventLog.addBodyParam("shopfront-widgetId",collectionId);
                        kinesisEventLog.setSLApiDetails(request, true);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError responseError) {
                PlayListViewAllActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing the header makes updateView hide the image, title, subtitle and
                        // description, so stale content does not stay under the error message.
                        header = null;
                        updateView();
                        flashMessage.setTitleText(responseError.getTitle());
                        flashMessage.setSubTitleText(responseError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage alertMessage) {
                                flashMessage.hide(true);
                                loadData();
                                // Unlike the first load, a retry shows the progress wheel, and
                                // either callback hides it again.
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);

                        KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.setApiError(responseError);
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", collectionId);
                        kinesisEventLog.addBodyParam("shopfront-widgetId",collectionId);
                        kinesisEventLog.setSLApiDetails(request, false);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();

                    }
                });
            }
        });
        // Only extras whose key starts with "client_" (a case-sensitive match) and whose value is
        // not null are added. Example: extras {client_region, detail_view_article_id} add only
        // client_region, passing its value object as it is.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (final String key : extras.keySet()) {
                if ((key.startsWith("client_")) && extras.get(key) != null) {

                    apiClient.addQueryParam(key, extras.get(key));
                }
            }
        }
        apiClient.fire();
    }

    /**
     * Sizes the header image to 16:9 and then shows or hides each header view from the current
     * header.
     */
    private void updateView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int displayWidth = displayMetrics.widthPixels;
        final ImageView imageView = (ImageView) this.findViewById(R.id.mf_palyitem_image);
        //16:9 ratio
        //( 1 * displayWidth) / (16/9) 0.56
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.56 * displayWidth));
        if (imageView != null) {
            imageView.setLayoutParams(layoutParams);
        }
        // The image is shown only when its string is longer than 5 characters; a value of 5 or
        // fewer is treated as no image and the view is set to GONE.
        if (header != null && (header.image != null) && header.image.length() > 5) {
            imageView.setVisibility(View.VISIBLE);
            Uri imageUri = Uri.parse(header.image);
            // Glide rejects a load started for a destroyed activity, so the load is skipped once
            // the activity is finishing or destroyed.
            if (!PlayListViewAllActivity.this.isFinishing() && !PlayListViewAllActivity.this.isDestroyed()) {
                // The bitmap is set straight on the view when ready, and onLoadCleared does
                // nothing, so the view keeps its last bitmap.
                Glide.with(PlayListViewAllActivity.this).asBitmap().load(imageUri).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (imageView != null)
                            imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView titleTextView = (TextView) this.findViewById(R.id.mf_playitem_title);
        // Each text view is shown only for a non-null, non-empty value; otherwise it is set to
        // GONE and takes no space in the layout.
        if (header != null && header.title != null && header.title.length() > 0) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(header.title);
        } else {
            titleTextView.setVisibility(View.GONE);

        }

        TextView subTitleTextView = (TextView) this.findViewById(R.id.sub_view);
        if (header != null && header.subTitle != null && header.subTitle.length() > 0) {
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(header.subTitle);
        } else {
            subTitleTextView.setVisibility(View.GONE);

        }

        TextView descTextView = (TextView) this.findViewById(R.id.description_view);

        if (header != null && header.description != null && header.description.length() > 0) {
            descTextView.setVisibility(View.VISIBLE);
            descTextView.setText(header.description);
        } else {
            descTextView.setVisibility(View.GONE);

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Narrows the base module to ShopFrontModule with a plain cast.
     */
    public ShopFrontModule getShopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}
