/*
 * Fetches one news article from the active host and parses it into a News object in the public
 * news field. handleSuccessResponse builds the article from the "data" object and, when a "config"
 * object is present, adds its base URL and default CSS URL before reporting success to the
 * listener. A response without "data" becomes error 1005 with localized not-found texts, which is
 * passed on through handleErrorResponse. Callers read news inside the listener's success callback.
 */
package com.albelix.news;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class NewsArticleRequest extends MFBaseRequest {

    /**
     * Set only once a response carrying a "data" object has been parsed; NewsDetailActivity copies
     * it on success.
     */
    public News news = null;

    public NewsArticleRequest(BaseApiClient.Listener listener, String newsArticleID) {
        super(null, listener);
        // With active host H and article ID 42, the request goes to H/news/item/42.
        this.url = Preferences.getActiveHost(App.instance()) + "/news/item/" + newsArticleID;
    }

    public NewsArticleRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    private void throwNoDataFoundError(){
        // Only fills the shared error object; handleSuccessResponse sends it to the listener
        // afterwards.
        this.getError().setCode(1005);
        this.getError().setTitle(App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
        this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            // A missing "data" object throws into the outer catch and leaves news null.
            JSONObject data = response.getJSONObject("data");
            news = new News(data);
            try {
                // The inner catch prints a missing or incomplete "config" and keeps going, so the
                // article still succeeds without a base URL or CSS.
                JSONObject config = response.getJSONObject("config");
                Log.d("defaultCssUrl", "defaultCssUrl");
                if (config != null) {
                    news.setNewsBaseUrl(config.getString("baseUrl"));
                    news.defaultCssUrl = config.getString("defaultCssUrl");
                }
                Log.d("defaultCssUrl", config.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                // The request object itself is passed as both the request and the response.
                listener.onSuccessResponse(this, this);
            }
        } catch (Exception e) {
            throwNoDataFoundError();
        }

        // Reached with a null article only after throwNoDataFoundError, so the listener gets error
        // 1005 instead of success.
        if (news == null) {
            handleErrorResponse(this.getError());
            return;
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        //reset custom error messages
        if(this.getError().getCode() == 1008){
            // Code 1008 gets the same not-found title and description as 1005.
            this.getError().setTitle(App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Every error code maps to the same generic message.
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // Every error code maps to the same title string.
        return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }
}
