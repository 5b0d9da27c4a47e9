package com.albelix.legend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import org.json.JSONObject;

/**
 * Base of the Legend screens: the stored Legend credential and its user, the Legend module and
 * the Legend login (user name and password, sent to the Legend API's login).
 */
public class LegendBaseActivity extends BaseActivity {

    public boolean hasLegendCredential() {
        AppUser user = getLegendUser();
        return user != null && user.getToken() != null;
    }

    /** The stored Legend user, or null; its metadata is the stored contact JSON. */
    public AppUser getLegendUser() {
        return Config.getInstance().getLegendUser();
    }

    public LegendModule getLegendModule() {
        return (LegendModule) getModule();
    }

    /** Asks for the user name and password, then logs in: loginDidCompleted or loginDidFailed. */
    public void callLogin() {
        final EditText userName = new EditText(this);
        userName.setId(R.id.legend_login_user);
        userName.setHint(R.string.legend_login_user);
        final EditText password = new EditText(this);
        password.setId(R.id.legend_login_password);
        password.setHint(R.string.legend_login_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(userName);
        fields.addView(password);

        new AlertDialog.Builder(this)
                .setTitle(R.string.legend_membership_card_login)
                .setView(fields)
                .setPositiveButton(R.string.legend_membership_card_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        login(userName.getText().toString(), password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.legend_cancel_title_with_no_implication, null)
                .show();
    }

    private void login(String userName, String password) {
        LegendBaseRequest req = new LegendBaseRequest(Config.getInstance().getLegendBaseUrl() + "/login",
                new BaseApiClient.Listener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient request, final JSONObject response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginDidCompleted(new AppUser(response));
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginDidFailed();
                            }
                        });
                    }
                });
        req.setRequestMethod(BaseApiClient.METHOD_POST);
        req.addParam("username", userName);
        req.addParam("password", password);
        req.fire();
    }

    /** Stores the logged-in user as the Legend credential. */
    public void loginDidCompleted(AppUser user) {
        Config.getInstance().setLegendUser(user);
    }

    /** The credential stays as it was; subclasses tell the user. */
    public void loginDidFailed() {
    }

    /** An event logger with the request's parameters and HTTP status. */
    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest request) {
        KinesisEventLog logger = getEventLogger();
        logger.addApiParam("params", request.postParams);
        logger.addApiParam("httpStatus", request.getHttpStatus());
        return logger;
    }
}
