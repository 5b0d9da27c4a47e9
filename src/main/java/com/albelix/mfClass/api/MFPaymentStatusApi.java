/*
 * POSTs body to /payment/status and parses the answer's paymentStatus object, which stays null
 * when the answer has none.
 */
package com.albelix.mfClass.api;

import com.albelix.mfClass.model.MFPaymentStatus;

import org.json.JSONObject;

/** Asks whether the payment that the payment page ended was received. */
public class MFPaymentStatusApi extends MFBookingRequest {

    public JSONObject body;
    public MFPaymentStatus paymentStatus;

    public MFPaymentStatusApi(ResultListener<MFPaymentStatusApi> listener) {
        super("/payment/status", listener);
        setRequestMethod(METHOD_POST);
    }

    @Override
    public void willSendRequest() {
        // Assigning here, not in the constructor, lets callers fill body after creating the
        // request.
        postParams = body;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        JSONObject status = response.optJSONObject("paymentStatus");
        paymentStatus = status == null ? null : new MFPaymentStatus(status);
        return this;
    }
}
