package com.albelix.home;

import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.ModelHomeScreen;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeContentResponse extends MFResponseFactory {
    public HomeContentResponse(Listener listener) {
        super(listener);
    }

    @Override
    public int getResponseType(JSONObject jsonObject) {
        if(jsonObject.optString("responseStatus") != null && jsonObject.optString("responseStatus").equals("ERROR")){
            // Only errorId 3 to 6 set a localized summary. Any other id, or a missing one (which
            // reads as ERROR_UNKNOWN), leaves the summary unchanged but still yields
            // TYPE_SERVER_ERROR.
            switch(jsonObject.optInt("errorId", ERROR_UNKNOWN)){
                case 6:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                    break;
                case 5:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                    break;
                case 4:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                    break;
                case 3:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                    break;
            }
            return TYPE_SERVER_ERROR;
        }

        if(jsonObject instanceof JSONObject){
            return TYPE_SUCCESS;
        }
        return TYPE_INVALID;
    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        try {
            return new ModelHomeScreen(jsonObject);
        }catch(Exception e){

        }
        return null;
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {

    }

    @Override
    public String getErrorMessageFor(int type) {
        String message = "";
        if (type == TYPE_NETWORK_ERROR) {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if (type == TYPE_UNKNOWN_ERROR) {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        } else {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
        return message;
    }

    @Override
    public String getErrorTitleFor(int type) {
        String message = "";
        if (type == TYPE_NETWORK_ERROR) {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_network_error_title);
        } else if (type == TYPE_UNKNOWN_ERROR) {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        } else {
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }

        return message;
    }
}
