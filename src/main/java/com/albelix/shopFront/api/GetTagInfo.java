package com.albelix.shopFront.api;

import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.TagInfo;

import org.json.JSONObject;

/**
 * One tag with its items and filter sections, as a TagInfo.
 */
public class GetTagInfo extends SLApiClient {

    public GetTagInfo(String tagId, ResultListener listener) {
        super("/tag/" + tagId, listener);
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return new TagInfo(response);
    }
}
