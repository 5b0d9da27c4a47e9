package com.albelix.utils;

import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * An app API request that reads its answer through a subclass: getResponseType classifies it,
 * getModal builds the model and readIO reads what else it holds. Errors take their texts from
 * getErrorTitleFor/getErrorMessageFor by response type (TYPE_*), a summary the classification set
 * taking the place of the description. Subclasses set the url.
 */
public abstract class MFResponseFactory extends MFBaseRequest {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_INVALID = 100;
    public static final int TYPE_UNKNOWN_ERROR = 101;
    public static final int TYPE_NETWORK_ERROR = 102;
    public static final int TYPE_SERVER_ERROR = 103;

    public MFResponseFactory(Listener listener) {
        super(null, listener);
    }

    public abstract int getResponseType(JSONObject jsonObject);

    /** The model of a successful answer, or null when it cannot be read. */
    public abstract Object getModal(JSONObject jsonObject);

    public abstract void readIO(JSONObject jsonObject) throws IOException, JSONException;

    @Override
    public void handleSuccessResponse(JSONObject response) {
        Object modal = getResponseType(response) == TYPE_SUCCESS ? getModal(response) : null;
        try {
            if (modal == null) {
                throw new JSONException("no model in the answer");
            }
            readIO(response);
        } catch (IOException | JSONException e) {
            failWith(ERROR_UNKNOWN, response);
            return;
        }
        handleModal(modal);
    }

    /** Hands the model on; subclasses that are their own answer override this. */
    protected void handleModal(Object modal) {
        if (listener != null) {
            listener.onSuccessResponse(this, modal);
        }
    }

    @Override
    protected void failWith(int code, JSONObject answer) {
        MFResponseError error = getError();
        error.setErrorSummary(null);
        error.setCode(code);
        int type = code == ERROR_NETWORK ? TYPE_NETWORK_ERROR : TYPE_UNKNOWN_ERROR;
        if (answer != null && getResponseType(answer) != TYPE_SUCCESS) {
            type = getResponseType(answer);
        }
        String title = answer == null ? "" : answer.optString("title");
        String description = error.getErrorSummary() != null ? error.getErrorSummary()
                : answer == null ? "" : answer.optString("description");
        error.setTitle(title.isEmpty() ? getErrorTitleFor(type) : title);
        error.setDescription(description.isEmpty() ? getErrorMessageFor(type) : description);
        handleErrorResponse(error);
    }
}
