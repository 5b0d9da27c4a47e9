package com.albelix.shopFront.api;

import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListItem;

import org.json.JSONObject;

/**
 * The playlists of a shop front (an ArrayList of PlayListItem) and which of its history features
 * are on, kept in this request's fields.
 */
public class GetPlayListApi extends SLApiClient {

    public boolean completedWorkoutsEnabled;
    public boolean favouritesEnabled;
    public boolean recentlyViewedEnabled;

    public GetPlayListApi(String shopFrontId, ResultListener listener) {
        super("/shopfront/" + shopFrontId, listener);
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        completedWorkoutsEnabled = response.optBoolean("completedWorkoutsEnabled");
        favouritesEnabled = response.optBoolean("favouritesEnabled");
        recentlyViewedEnabled = response.optBoolean("recentlyViewedEnabled");
        return PlayListItem.listFrom(response.optJSONArray("playlists"));
    }
}
