package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

/**
 * Tells the server the user's answer on push notifications (/user/consent): whether they agreed,
 * whether they answered at all, and whether the system shows the app's notifications.
 */
public class UserConsent extends MFBaseRequest {

    public UserConsent(BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/user/consent", listener);
        setRequestMethod(METHOD_POST);
        Config config = Config.getInstance();
        AppUser user = config.getCurrentUser();
        addParam("memberId", user == null ? null : user.getMemberId());
        addParam("notificationConsent", config.getNotificationUserConsent());
        addParam("consentGiven", config.isNotificationUserConsentGiven());
        addParam("notificationsEnabled", NotificationUtils.isNotificationEnabled());
    }
}
