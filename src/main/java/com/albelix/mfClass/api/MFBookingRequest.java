package com.albelix.mfClass.api;

import com.albelix.aws.SLApiClient;
import com.albelix.utils.LicenceResponse;

import org.json.JSONObject;

/**
 * A request of the booking screens to the SL API. An error answer may carry a grant action: what
 * the member must do first (sign in, get a licence).
 */
public class MFBookingRequest extends SLApiClient {

    public LicenceResponse grantAction;

    public MFBookingRequest(String path, ResultListener listener) {
        super(path, listener);
    }

    @Override
    protected void failWith(int code, JSONObject answer) {
        JSONObject grant = answer == null ? null : answer.optJSONObject("grantAction");
        grantAction = grant == null ? null : new LicenceResponse(grant);
        super.failWith(code, answer);
    }
}
