/*
 * Fetches one playlist collection from the collection path and turns the response into a
 * PlayListSection.
 */
package com.albelix.shopFront.api;

import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONObject;

/**
 * One playlist collection, as a PlayListSection.
 */
public class GetPlayListCollectionApi extends SLApiClient {

    public GetPlayListCollectionApi(String collectionId, ResultListener listener) {
        super("/collection/" + collectionId, listener);
    }

    @Override
    protected Object parseResponse(JSONObject response) throws Exception {
        // PlayListSection throws JSONException when the response has no header object, and
        // parseResponse passes it on.
        return new PlayListSection(response);
    }
}
