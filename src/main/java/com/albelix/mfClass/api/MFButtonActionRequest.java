/*
 * Sends the request that a schedule button describes and reads the server's answer into public
 * fields. The constructor maps the method name to an index and turns the body text into post
 * parameters. parseResponse then sets every field from the answer and returns the request itself,
 * so the listener reads its results straight off the request object.
 */
package com.albelix.mfClass.api;

import com.albelix.mfClass.model.MFPaymentTemplate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The request of a schedule button: the path, method and body the server gave the button. The
 * answer is a message, spots to pick from, or a payment to make.
 */
public class MFButtonActionRequest extends MFBookingRequest {

    public JSONObject spotDataJson;
    public boolean isViewOnly;
    public MFPaymentTemplate paymentTemplate;
    public String title;
    public String message;
    public String code;
    public String requestId;

    public MFButtonActionRequest(String url, String method, String body, ResultListener<MFButtonActionRequest> listener) {
        super(url, listener);
        // The name is upper-cased before the lookup, so "post" maps to index 1 and "delete" to
        // index 3.
        setRequestMethod(Arrays.asList("GET", "POST", "PUT", "DELETE").indexOf(method.toUpperCase()));
        if (body != null) {
            try {
                postParams = new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not a JSON object fails when the request is constructed, with the
                // body text in the message.
                throw new IllegalArgumentException("button body " + body, e);
            }
        }
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        spotDataJson = response.optJSONObject("spotData");
        isViewOnly = response.optBoolean("isViewOnly");
        JSONObject template = response.optJSONObject("paymentTemplate");
        paymentTemplate = template == null ? null : new MFPaymentTemplate(template);
        // Absent text keys stay null here, not empty strings.
        title = response.optString("title", null);
        message = response.optString("message", null);
        code = response.optString("code", null);
        requestId = response.optString("requestId", null);
        return this;
    }
}
