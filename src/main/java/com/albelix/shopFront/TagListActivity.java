/*
 * Shows a tag's detail screen (header image, title, subtitle, description and a list of items)
 * with a filter button that opens a bottom sheet of tag-group sections. onCreate reads the tag,
 * shopfront and filter-config ids from the launching intent, wires the list, the pull-to-refresh
 * and the filter button, then posts the first loadData. loadData fetches the tag info while rows
 * is null and fetches filtered results once applyFilter has stored the chosen sections. Both
 * requests deliver their callbacks onto the UI thread, fill the adapter, show an empty or error
 * message when needed, and submit an event log. Intent extras whose keys start with "client_" are
 * forwarded into both requests and into the filter-open log.
 */
package com.albelix.shopFront;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.TagListAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.api.GetTagInfo;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

/**
 * Screen state lives in fields shared by the click handlers and the request callbacks, so each
 * callback reads whatever the latest response or filter choice left there.
 */
public class TagListActivity extends BaseActivity {
    private TagListAdapter tagListAdapter;
    /**
     * Read from the "detail_view_article_id" extra; it identifies the tag for GetTagInfo and is
     * the sourceId of the tag-load logs.
     */
    private String tagId;
    /**
     * Set by a successful tag load and cleared on a failed one; the filter load overwrites its
     * items, and the filter button does nothing while it is null.
     */
    private TagInfo tagInfo;

    /**
     * Shopfront id from the SHOPFRONT_ID extra; when null, updateView hides the filter button, and
     * the click handler sends "" in its place.
     */
    private String collectionId;
    RecyclerView listView;

    /**
     * Optional; when non-null it goes out as "filterConfigId", as a query param on the tag load
     * and as a body param on the filter load.
     */
    public String tagFilterConfigId;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static final String SHOPFRONT_ID = "shopFrontId";
    public static final String FILTER_CONFIG_ID = "filterConfigId";
    MFRobotoTextView filter;
    /**
     * Sections chosen in the filter sheet, stored by applyFilter. While null, loadData fetches the
     * tag info; once set, every refresh and retry fetches filtered results instead. Nothing in
     * this class sets it back to null.
     */
    public ArrayList<TagGroupSection> rows;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list_activity);
        ActionBarUtils.setActionBar(TagListActivity.this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");
        // On a new instance these fields start null, so each is filled from its intent extra; a
        // NullPointerException is swallowed and leaves the field null.
        if (this.tagId == null) {
            try {
                this.tagId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException e) {
            }
        }
        if (this.collectionId == null) {
            try {
                this.collectionId = getIntent().getStringExtra(SHOPFRONT_ID);
            } catch (NullPointerException e) {
            }
        }

        if (this.tagFilterConfigId == null) {
            try {
                this.tagFilterConfigId = getIntent().getStringExtra(FILTER_CONFIG_ID);
            } catch (NullPointerException e) {
            }
        }

        // Held in a final local so the anonymous click listener below can hand it to the sheet.
        final ShopFrontModule module = getShopFrontModule();
        filter = findViewById(R.id.filter);
        filter.setText(getResources().getString(R.string.filter_button_label));
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first tag load succeeds there is nothing to filter, so taps are
                // ignored.
                if (tagInfo != null) {
                    FilterBottomSheetFragment bottomSheetDialogFragment = new FilterBottomSheetFragment();
                    // The sheet gets the current tag, module and rows; rows is null until a filter
                    // has been applied once.
                    bottomSheetDialogFragment.tagInfo = tagInfo;
                    bottomSheetDialogFragment.shopfrontId = (collectionId != null) ? collectionId : "";
                    bottomSheetDialogFragment.module = module;
                    bottomSheetDialogFragment.rows = rows;
                    // Not cancelable, so back presses and outside touches do not dismiss the
                    // sheet.
                    bottomSheetDialogFragment.setCancelable(false);
                    bottomSheetDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
                    KinesisEventLog log = getEventLogger();

                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_OPEN_TAG_FILTER_PAGE.getValue());
                    // Only extras with the "client_" prefix and a non-null value are copied into
                    // the log body; others are dropped.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        Set<String> keys = extras.keySet();
                        for (String key : keys) {
                            if (key.startsWith("client_")) {
                                if (extras.get(key) != null) {
                                    log.addBodyParam(key, extras.get(key));
                                }
                            }
                        }
                    }

                    log.addHeaderParam("sourceId", (collectionId != null) ? collectionId : "");
                    log.addBodyParam("shopfrontId", (collectionId != null) ? collectionId : "");
                    log.addBodyParam("tagId", (tagInfo != null) ? tagInfo.id : "");
                    log.addBodyParam("tagGroupId", (tagInfo != null) ? tagInfo.tagGroupId : "");
                    // The log is saved before it is submitted, the same order used by every log in
                    // this class.
                    log.save();
                    log.submit();
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                }
            }
        });

        listView = (RecyclerView) findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The adapter starts without data; each successful response replaces its list through
        // setData.
        tagListAdapter = new TagListAdapter(this, null);
        listView.setAdapter(tagListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh reruns loadData, so it repeats whichever request the
                        // current rows value selects.
                        loadData();
                    }
                }
        );
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        // Posting defers the first load until the layout is attached, so the refresh indicator can
        // show; each success and error callback of both requests turns it off again.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadData();
                                    }
                                }
        );
        float scale = getResources().getDisplayMetrics().density;
    }

    /**
     * Chooses the request by rows: for example, on first open rows is null and the tag info is
     * fetched; after applyFilter stores two sections, the same call sends the filter request.
     */
    private void loadData() {
        if (rows == null) {
            loadTagInfoData();
        } else {
            loadFilterData();
        }
    }

    /**
     * Fetches the tag by tagId. The success callback stores tagInfo, redraws the header and fills
     * the list; the error callback clears tagInfo and offers a retry.
     */
    private void loadTagInfoData() {
        GetTagInfo tagInfoApi = new GetTagInfo(this.tagId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // tagInfo is assigned before updateView, because updateView reads every
                        // header field from it.
                        tagInfo = (TagInfo) data;
                        updateView();
                        getActiveActionBar().setTitle((tagInfo != null && tagInfo.title != null) ? tagInfo.title : "");
                        swipeRefreshLayout.setRefreshing(false);
                        tagListAdapter.setData(tagInfo.items);
                        // Any earlier message is hidden first, so the no-results message below
                        // appears only when this response has no items.
                        flashMessage.hide(false);
                        if (tagInfo.items == null || tagInfo.items.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            // An empty result gets no retry button, because the request itself
                            // succeeded.
                            flashMessage.hideButton();
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_SUCCESS.getValue());
                        // Tag-load logs use tagId as the source and carry collectionId as the
                        // widget id.
                        log.addHeaderParam("sourceId", tagId);
                        log.addBodyParam("shopfront-widgetId", collectionId);
                        log.addBodyParam("tagId", tagId);
                        log.setSLApiDetails(request, true);
                        log.save();
                        log.submit();
                    }
                });


            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing tagInfo makes updateView hide the image, title, subtitle and
                        // description, and disables the filter button until a later load succeeds.
                        tagInfo = null;
                        updateView();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the message, calls loadData again (which re-checks rows) and
                        // shows the progress wheel until a callback hides it.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog log = getEventLogger();
                        log.setApiError(error);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_FAILED.getValue());
                        log.addHeaderParam("sourceId", tagId);
                        log.addBodyParam("shopfront-widgetId", collectionId);
                        log.addBodyParam("tagId", tagId);
                        log.setSLApiDetails(request, false);
                        log.save();
                        log.submit();

                    }
                });

            }
        });

        // Query params are added after the listener is built and before fire, so every param must
        // be set before the call to fire.
        String currentAccountId = Config.getCurrentAccountId();
        if (currentAccountId != null) {
            tagInfoApi.addQueryParam("accountId", currentAccountId);
        }
        if (tagFilterConfigId != null) {
            tagInfoApi.addQueryParam("filterConfigId", tagFilterConfigId);
        }

        // Caller-supplied "client_" extras travel as query params here and as body params on the
        // filter request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                if (key.startsWith("client_")) {
                    if (extras.get(key) != null) {
                        tagInfoApi.addQueryParam(key, extras.get(key));
                    }
                }
            }
        }

        tagInfoApi.fire();
    }

    private void loadFilterData() {


        // Filtered results are requested per shopfront, so this path depends on collectionId
        // rather than tagId.
        GetFilterResultsApi filterResultsApi = new GetFilterResultsApi(this.collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is an untyped ArrayList, passed straight to the adapter.
                        ArrayList tagItemArrayList = (ArrayList) data;
                        swipeRefreshLayout.setRefreshing(false);
                        // Writing the results into tagInfo.items keeps the stored tag in step with
                        // the list on screen.
                        tagInfo.items = tagItemArrayList;
                        tagListAdapter.setData(tagItemArrayList);
                        flashMessage.hide(false);
                        if (tagItemArrayList == null || tagItemArrayList.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        log.addHeaderParam("sourceId", collectionId);
                        log.addBodyParam("shopfront-widgetId", collectionId);
                        log.setSLApiDetails(request, true);
                        log.save();
                        log.submit();
                    }
                });


            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a filter error tagInfo and the header are left as they were; only the
                        // error message with a retry button is shown.
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog log = getEventLogger();
                        log.setApiError(error);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        log.addHeaderParam("sourceId", collectionId);
                        log.addBodyParam("shopfront-widgetId", collectionId);
                        log.setSLApiDetails(request, false);
                        log.save();
                        log.submit();

                    }
                });


            }
        });

        // Each section with at least one selected item becomes one body param, keyed by the
        // section id, whose value is a JSON array of the selected ids, each followed by its
        // relativeTagIds. For example, a section "s1" with "a" selected (relatives "a2") and "b"
        // unselected sends s1: ["a","a2"]. Sections with nothing selected are left out.
        if (rows != null) {
            for (TagGroupSection section : rows) {
                ArrayList<String> list = new ArrayList<>();
                for (TagGroupListItem item : section.items) {
                    if (item.isSelected) {
                        list.add(item.id);
                        for (String tag : item.relativeTagIds) {
                            list.add(tag);
                        }
                    }
                }

                if (!list.isEmpty()) {
                    filterResultsApi.addBodyParam(section.id, new JSONArray(list));
                }
            }
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                if (key.startsWith("client_")) {
                    if (extras.get(key) != null) {
                        filterResultsApi.addBodyParam(key, extras.get(key));
                    }
                }
            }
        }
        // The screen's own tag is always added to the filter as a one-element array under its
        // group id, but only when both ids are non-null and non-empty.
        if (tagInfo != null && tagInfo.tagGroupId != null && tagInfo.id != null) {
            if (tagInfo.tagGroupId.length() > 0 && tagInfo.id.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                list.add(tagInfo.id);
                filterResultsApi.addBodyParam(tagInfo.tagGroupId, new JSONArray(list));
            }
        }
        // accountId and filterConfigId are sent only when present, as body params to match the
        // rest of this request.
        String currentAccountId = Config.getCurrentAccountId();
        if (currentAccountId != null) {
            filterResultsApi.addBodyParam("accountId", currentAccountId);
        }
        if (tagFilterConfigId != null) {
            filterResultsApi.addBodyParam("filterConfigId", tagFilterConfigId);
        }
        filterResultsApi.fire();


    }

    /**
     * Returns true as soon as any item in any section is selected; null rows, or sections with
     * nothing selected, give false.
     */
    private boolean filterApplied() {
        if (rows == null)
            return false;
        for (TagGroupSection processingSection : rows) {
            for (TagGroupListItem item : processingSection.items) {
                if (item.isSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a filter applied, the button gets white text on the filled background; otherwise
     * tint-coloured text on the bordered background. The compound drawables are tinted with SRC_IN
     * so the icon takes the same colour as the text, and empty drawable slots are skipped.
     */
    public void updateFilterButton() {
        if (filterApplied()) {
            filter.setTextColor(Color.WHITE);
            filter.setBackground(getDrawable(R.drawable.filter_button_bg));
            for (Drawable drawable : filter.getCompoundDrawables()) {

                if (drawable != null) {
                    PorterDuffColorFilter colorFilter
                            = new PorterDuffColorFilter(ContextCompat.getColor(filter.getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(colorFilter);

                }
            }
        } else {
            filter.setTextColor(getResources().getColor(R.color.ios_tint));

            filter.setBackground(getDrawable(R.drawable.filter_button_border_bg));
            for (Drawable drawable : filter.getCompoundDrawables()) {
                if (drawable != null) {
                    PorterDuffColorFilter colorFilter
                            = new PorterDuffColorFilter(ContextCompat.getColor(filter.getContext(), R.color.ios_tint), PorterDuff.Mode.SRC_IN);
                    drawable.setColorFilter(colorFilter);
                }
            }

        }
        // setBackground can replace the view's padding with the new drawable's own, so padding is
        // set afterwards in dp: at density 2.0 it becomes 16px left and right and 6px top and
        // bottom.
        float scale = getResources().getDisplayMetrics().density;
        filter.setPadding((int) (8 * scale), (int) (3 * scale), (int) (8 * scale), (int) (3 * scale));
    }


    /**
     * Redraws the header from tagInfo: each part is shown only when its field is non-empty and
     * hidden otherwise, so a null tagInfo hides every part.
     */
    public void updateView() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        ImageView imageView = (ImageView) this.findViewById(R.id.mf_palyitem_image);
        // The image height is 56% of the screen width; for example, a 1080px-wide display gives
        // (int)(1080 * 0.56) = 604px.
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width * 0.56));
        if (imageView != null)
            imageView.setLayoutParams(imageLayoutParams);

        // An image string of five characters or fewer is treated as absent, and the image view is
        // hidden.
        if (tagInfo != null && tagInfo.image != null && tagInfo.image.length() > 5) {
            imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(this.tagInfo.image);
            // Glide refuses to start a load for a destroyed activity, so a response that arrives
            // after the screen closes skips the image load.
            if(!isFinishing() && !isDestroyed())
                Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (imageView !=null){
                            imageView.setImageBitmap(resource);
                        }
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        }else{
            imageView.setVisibility(View.GONE);
        }


        TextView title = (TextView) this.findViewById(R.id.mf_playitem_title);
        if (tagInfo != null && tagInfo.title != null && tagInfo.title.length() > 0) {
            title.setVisibility(View.VISIBLE);
            title.setText(tagInfo.title);
        }else{
            title.setVisibility(View.GONE);
        }


        TextView subTitleView = (TextView) this.findViewById(R.id.sub_view);
        if (tagInfo != null && tagInfo.subTitle != null && tagInfo.subTitle.length() > 0) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(tagInfo.subTitle);
        }else {
            subTitleView.setVisibility(View.GONE);
        }


        TextView descriptionView = (TextView) this.findViewById(R.id.description_view);
        if (tagInfo != null && tagInfo.description != null && tagInfo.description.length() > 0) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(tagInfo.description);
        }else {
            descriptionView.setVisibility(View.GONE);

        }
        // The filter button appears only when a shopfront id was supplied, because the filter
        // request needs it.
        filter.setVisibility((collectionId != null)?View.VISIBLE:View.GONE);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Casts the base activity's module to the shopfront type; the filter sheet receives this
     * instance.
     */
    public ShopFrontModule getShopFrontModule() {
        return (ShopFrontModule) super.getModule();
    }

    /**
     * Called with the sections chosen in the filter sheet. It stores them, restyles the button,
     * shows the progress wheel and reloads; a non-null list sends the filter request, while null
     * sends the tag request again.
     */
    public void applyFilter(ArrayList<TagGroupSection> rows) {
        this.rows = rows;
        updateFilterButton();
        showProgressWheel();
        loadData();
    }
}
