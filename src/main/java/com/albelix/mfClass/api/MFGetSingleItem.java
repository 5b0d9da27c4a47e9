/*
 * Fetches one session by id and parses the answer's data object into item, which is null when the
 * answer has none. userId and the picked spot are public fields; willSendRequest copies them into
 * the query.
 */
package com.albelix.mfClass.api;

import com.albelix.mfClass.model.MFScheduleItem;

import org.json.JSONObject;

/** One session as the member sees it, with the spot they picked if any. */
public class MFGetSingleItem extends MFBookingRequest {

    public MFScheduleItem item;
    public String selectedSpot;
    public String selectedSpotLabel;
    public String userId;

    public MFGetSingleItem(ResultListener<MFGetSingleItem> listener, String id) {
        super("/schedule/item/" + id, listener);
    }

    @Override
    public void willSendRequest() {
        addQueryParam("userId", userId);
        // Spot parameters are added only when set, so a plain detail fetch carries just userId.
        if (selectedSpot != null) {
            addQueryParam("selectedSpot", selectedSpot);
        }
        if (selectedSpotLabel != null) {
            addQueryParam("selectedSpotLabel", selectedSpotLabel);
        }
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        item = data == null ? null : MFScheduleItem.fromJSON(data);
        return this;
    }
}
