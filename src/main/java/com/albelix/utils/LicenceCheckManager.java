/*
 * Posts a licence check to "/licence/check" with the licence, the context id, the current member
 * id and extra params, and shows the listener's loader while it runs. Both kinds of answer move to
 * the activity's UI thread, where the loader is hidden first. An error shows its title and
 * description; a reply is parsed into a LicenceResponse and routed by processGrantAction.
 * processGrantAction can also be called directly with a LicenceResponse built elsewhere.
 */
package com.albelix.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.modal.AppUser;

import org.json.JSONObject;

/**
 * Asks the licence server whether the member holds a licence, and leads the member on from a
 * refusal: to a link where they can get it, a paywall, or a message that says why.
 */
public class LicenceCheckManager {

    /**
     * licenceCheck calls these on the UI thread; processGrantAction calls them on the caller's
     * thread.
     */
    public interface LicenceListener {
        void onGrantActionSuccess(LicenceResponse response);

        void onLicenceCancel();

        void showUserMessage(String title, String message);

        void showLoader(boolean show);

        void onGrantAction(@NonNull String link);

        void openPayWall(@NonNull String payWallUrl);
    }

    private static LicenceCheckManager instance;

    /**
     * synchronized, so two threads cannot each create an instance. The instance holds no state.
     */
    public static synchronized LicenceCheckManager getInstance() {
        if (instance == null) {
            instance = new LicenceCheckManager();
        }
        return instance;
    }

    /** The listener hears the answer on the activity's UI thread. */
    public void licenceCheck(final Activity activity, String licence, String contextId, JSONObject params, final LicenceListener listener) {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        SLApiClient request = new SLApiClient("/licence/check", new SLApiClient.ResultListener<JSONObject>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final JSONObject response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        processGrantAction(activity, new LicenceResponse(response), listener);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.showLoader(false);
                        listener.showUserMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        request.setRequestMethod(BaseApiClient.METHOD_POST);
        request.addBodyParam("licence", licence);
        request.addBodyParam("contextId", contextId);
        // With no current user the check is still sent, with a null member id.
        request.addBodyParam("memberId", user == null ? null : user.getMemberId());
        request.addBodyParam("params", params);
        // The loader is turned on before firing, so it is already showing when an answer turns it
        // off.
        listener.showLoader(true);
        request.fire();
    }

    /**
     * The first match wins, in this order: granted, link, paywall, message, cancel. For example, a
     * refusal with both a link and a payWallUrl goes only to onGrantAction; one with neither but a
     * title shows the message, which may be null.
     */
    public void processGrantAction(Activity activity, LicenceResponse response, LicenceListener listener) {
        if (response.granted) {
            listener.onGrantActionSuccess(response);
        } else if (response.link != null) {
            listener.onGrantAction(response.link);
        } else if (response.payWallUrl != null) {
            listener.openPayWall(response.payWallUrl);
        } else if (response.title != null || response.message != null) {
            listener.showUserMessage(response.title, response.message);
        } else {
            listener.onLicenceCancel();
        }
    }
}
