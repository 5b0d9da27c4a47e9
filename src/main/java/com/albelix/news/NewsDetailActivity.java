/*
 * Shows one news article: title, date, an optional featured image and an HTML body rendered in a
 * WebView from a raw template. The article comes either parceled in the launching intent or, when
 * only an article ID is given, from a NewsArticleRequest whose listener stores it on the UI
 * thread. Once an article is present, updateView renders it, the share menu item becomes visible
 * and a view-success event is logged; a failed load shows a flash message and logs a failure event
 * instead. The WebView field stays null until rendering reaches it, so the lifecycle callbacks
 * guard each use.
 */
package com.albelix.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

public class NewsDetailActivity extends BaseActivity {

    /**
     * Looked up on each showErrorMessage call.
     */
    private FlashMessage flashMessage;
    /**
     * Null until parceled in or loaded; it decides whether the share item shows and whether
     * updateView renders or shows the no-data message.
     */
    private News news = null;
    /**
     * The "detail_view_article_id" extra; used for loading and preferred over news.getId() as the
     * event sourceId.
     */
    private String newsId;
    /**
     * Assigned in updateView; pause, resume and destroy are forwarded to it.
     */
    WebView myWebView = null;
    
    /**
     * The callbacks can arrive off the UI thread, so each posts its view work through
     * runOnUiThread.
     */
    BaseApiClient.Listener newsAPIListener = new BaseApiClient.Listener<NewsArticleRequest>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final NewsArticleRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    news = response.news;
                    updateView();
                    // Makes onPrepareOptionsMenu run again, which now shows the share item because
                    // news is set.
                    invalidateOptionsMenu();
                    // Passing the request adds its URL, duration and parameters to the success
                    // event.
                    sendNewsDetailOpenEvent(request);
                }
            });
        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    // Title and description come from NewsArticleRequest, e.g. the not-found texts
                    // for code 1005.
                    showErrorMessage(error.getTitle(), error.getDescription());
                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_VIEW_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", newsId);
                    
                    eventLog.addBodyParam("newsArticleId", newsId);
                    // No article was loaded, so there is no name to record.
                    eventLog.addBodyParam("newsArticleName", null);
                    if (request != null) {
                        eventLog.addApiParam("url", request.getUrl());
                        eventLog.addApiParam("duration", request.getExecutionTime());
                        // POST parameters are logged as body; for other methods the same
                        // postParams are logged as params.
                        if (request.getRequestMethod() == BaseApiClient.METHOD_POST) {
                            eventLog.addApiParam("body", request.postParams);
                            eventLog.addApiParam("params", null);
                        } else {
                            eventLog.addApiParam("body", null);
                            eventLog.addApiParam("params", request.postParams);
                        }
                        
                        eventLog.setApiError(error);
                    }
                    
                    // The event is saved before it is submitted, the same order used in the other
                    // logging methods.
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_info_detail_activity);
        updateActionBar();
        ActionBarUtils.setActionBar(this, true);
        // Empty title so the bar shows no text above the article.
        getActiveActionBar().setTitle("");
        setLogEventType(ServerLogRequest.EventType.NEWS_ARTICLE_VIEW);
        // A parceled article takes priority; if none is present news stays null and the ID path
        // below decides.
        news = Parcels.unwrap(getIntent().getParcelableExtra("News_PARCEL_KEY"));
        try {
            newsId = getIntent().getStringExtra("detail_view_article_id");
        } catch (NullPointerException ex) {

        }
        
        // Records the extra ID when no article was parceled, otherwise the article's own ID.
        getSourceInfo().setMeta1(String.valueOf(news == null ? newsId : news.getId()));
        
        // ID only: fetch from server. Article present: render and log at once. Neither: nothing is
        // loaded or shown.
        if (news == null && newsId != null) {
            loadFromServer();
        } else if (news != null) {
            updateView();
            sendNewsDetailOpenEvent(null);
        }
        
        isSubscribedClub();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        // The share item starts hidden while no article exists; onPrepareOptionsMenu only ever
        // turns it back on.
        if (news == null) {
            MenuItem menuItem = menu.findItem(R.id.share_button);
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (news != null) {
            MenuItem menuItem = menu.findItem(R.id.share_button);
            menuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_button) {
            shareArticle();
            // Returning true consumes the click so the base class does not handle it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateView() {
        final ImageView featuredImage = (ImageView) findViewById(R.id.featured_image);
        
        if (news == null) {
            // Without an article, show the no-data message and hide the image area.
            showErrorMessage(getString(R.string.default_error_title_no_data), null);
            featuredImage.setVisibility(View.GONE);
            return;
        }
        
        if(featuredImage != null) {
            // The image is shown only when getFeaturedImageAuto is false; otherwise the view is
            // hidden.
            if (!news.getFeaturedImageAuto()) {
                featuredImage.setVisibility(View.VISIBLE);
                Uri imgUri = Uri.parse(news.getImageUrl());
                // Glide.with rejects an activity that is already destroyed, so the load is skipped
                // once the screen is closing.
                if(!isFinishing() && !isDestroyed()) {
                    // A CustomTarget sets the bitmap directly; onLoadCleared leaves the last
                    // bitmap in place.
                    Glide.with(this).asBitmap().load(imgUri).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, final Transition<? super Bitmap> transition) {
                                    if (featuredImage != null) {
                                        featuredImage.setImageBitmap(bitmap);
                                    }
                                }
                                @Override
                                public void onLoadCleared(final Drawable placeholder) {
                                }
                            });
                }
            } else {
                featuredImage.setVisibility(View.GONE);
            }
        }

        // If the title, date or content view is missing, the NullPointerException skips the rest
        // of the rendering.
        try {
            ((TextView) findViewById(R.id.title)).setText(news.getTitle());
            ((TextView) findViewById(R.id.date)).setText(DateUtils.getLocalDateTimeString(news.getPublishDate()));

            myWebView = (WebView) findViewById(R.id.content);
            myWebView.getSettings().setJavaScriptEnabled(true);
            // Deep links are opened inside the app and the WebView is told not to load them; other
            // URLs go to MFWebViewClient's default handling.
            myWebView.setWebViewClient(new MFWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Utils.isADeepLink(url)) {
                        openDeepLink(url);
                        return true; // WebView, don't handle anything
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // The raw template holds [CSS_FILE] and [BODY] tokens; a null CSS path or body
            // replaces its token with an empty string, so no literal token is shown.
            String template = Utils.convertStreamToString(getResources().openRawResource(R.raw.news_detal));
            String html = "";
            if (news.getCssPath() != null) {
                html = template.replace("[CSS_FILE]", news.getCssPath());
            } else {
                html = template.replace("[CSS_FILE]", "");
            }
            if (news.getBody() != null) {
                html = html.replace("[BODY]", news.getBody());
            } else {
                html = html.replace("[BODY]", "");
            }            
            // With the active host as base URL, relative links and resources in the body resolve
            // against that host.
            myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()), html, "text/html", "utf8", null);
        } catch (NullPointerException ex) {
        }
    }
    
    /**
     * Only reachable from the share item, which is visible only once news is set, so news is
     * non-null here.
     */
    private void shareArticle() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.getShareSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, news.getShareBody());
        startActivity(Intent.createChooser(sendIntent,  getString(R.string.Share_Heading)));

        // The active club ID is parsed to an Integer for the share log entry.
        LogManager.logEvent(ServerLogRequest.EventType.SHARE, getModule(), Integer.valueOf(Config.getInstance().getActiveClub().getId()), EventSourceType.NATURAL, news.getUrl(), String.valueOf(news.getId()), "NEWS_ARTICLE");
        
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_SHARE_SUCCESS.getValue());
        eventLog.addHeaderParam("sourceId", newsId != null ? newsId : news.getId());
        eventLog.addHeaderParam("confirmed", true);

        // Logged right after the chooser opens; the chosen channel is not known here, so it is
        // recorded as null.
        eventLog.addBodyParam("sharedChannel", null);
        eventLog.addBodyParam("newsArticleId", news.getId());
        eventLog.addBodyParam("newsArticleName", news.getTitle());
        
        eventLog.save();
        eventLog.submit();
    }
    
    /**
     * With a null client, as for a parceled article, only header and body fields are sent; with a
     * client, the API URL, duration, parameters, success and status are added.
     */
    private void sendNewsDetailOpenEvent(BaseApiClient baseApiClient) {
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_VIEW_SUCCESS.getValue());
        eventLog.addHeaderParam("sourceId", newsId != null ? newsId : news.getId());
        
        eventLog.addBodyParam("newsArticleId", news.getId());
        eventLog.addBodyParam("newsArticleName", news.getTitle());
        
        if (baseApiClient != null) {
            eventLog.addApiParam("url", baseApiClient.getUrl());
            eventLog.addApiParam("duration", baseApiClient.getExecutionTime());
            if (baseApiClient.getRequestMethod() == BaseApiClient.METHOD_POST) {
                eventLog.addApiParam("body", baseApiClient.postParams);
                eventLog.addApiParam("params", null);
            } else {
                eventLog.addApiParam("body", null);
                eventLog.addApiParam("params", baseApiClient.postParams);
            }
            eventLog.addApiParam("success", true);
            // Status is fixed at 200 because this is called only from the success path.
            eventLog.addApiParam("httpStatus", 200);
        }
        
        eventLog.save();
        eventLog.submit();
    }
    
    private void loadFromServer() {
        // Both listener callbacks hide this wheel again.
        showProgressWheel();
        
        NewsArticleRequest newsArticleRequest = new NewsArticleRequest(newsAPIListener, newsId);
        newsArticleRequest.fire();
    }
    
    private void showErrorMessage(String title, String subTitle) {
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        if (subTitle != null) {
            // A null subtitle leaves the current subtitle text unchanged.
            flashMessage.setSubTitleText(subTitle);
        }
        flashMessage.present();
    }

    @Override
    protected void onDestroy() {
        try {
            // Null until updateView has found the WebView; the catch covers screens that never
            // rendered an article.
            myWebView.destroy();
        } catch (NullPointerException ex) {

        }
        // The WebView is destroyed before the activity finishes its own teardown.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes the WebView if one exists; before rendering, the catch skips this.
            myWebView.onResume();
        } catch (NullPointerException ex) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the WebView if one exists; before rendering, the catch skips this.
            myWebView.onPause();
        } catch (NullPointerException ex) {

        }
    }
}
