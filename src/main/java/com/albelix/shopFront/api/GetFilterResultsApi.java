package com.albelix.shopFront.api;

import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListItem;

import org.json.JSONObject;

/**
 * The items of a shop front that carry the tags given in the body (one array of tag ids per tag
 * group), as an ArrayList of PlayListItem.
 */
public class GetFilterResultsApi extends SLApiClient {

    public GetFilterResultsApi(String shopFrontId, ResultListener listener) {
        super("/shopfront/" + shopFrontId + "/filter", listener);
        setRequestMethod(METHOD_POST);
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return PlayListItem.listFrom(response.optJSONArray("items"));
    }
}
