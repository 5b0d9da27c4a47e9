/*
 * Requests the module's article list from the active host, turns each "data" entry into a News,
 * then calls back with the request itself as the response.
 */
package com.albelix.news;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the articles of a news module. On success they are in `rows`.
 */
public class NewsListRequest extends MFBaseRequest {

    public ArrayList<News> rows = new ArrayList<>();

    public NewsListRequest(Integer moduleId, BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/news/list/" + moduleId, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        JSONArray data = response.optJSONArray("data");
        // A missing or non-array "data" ends the loop at once and leaves rows empty.
        for (int i = 0; data != null && i < data.length(); i++) {
            try {
                rows.add(new News(data.getJSONObject(i)));
            } catch (Exception e) {
                // A bad entry is only logged and skipped; the rest are kept.
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }
}
