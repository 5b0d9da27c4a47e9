package com.albelix.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences: the chosen language, the active club and the
 * config that the server gives. Every remote base URL comes from here, by default a path under the
 * active host.
 */
public class Config {

    private static Config instance;

    private final SharedPreferences preferences;
    // per start of the app: a new instance comes with each App.onCreate
    private boolean appOpenedEventPending = true;
    private boolean appReOpenedEventPending = false;

    private Config(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config(App.instance());
        }
        return instance;
    }

    /** Forgets the instance, so the next one reads the settings of the running app. */
    public static synchronized void reset() {
        instance = null;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getSelectedLanguage() {
        return preferences.getString("selectedLanguage", null);
    }

    public void setSelectedLanguage(String language) {
        preferences.edit().putString("selectedLanguage", language).apply();
    }

    /**
     * The context in the selected language; with none selected, the context itself.
     */
    public Context setLocale(Context context) {
        String language = getSelectedLanguage();
        if (language == null) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public Club getActiveClub() {
        JSONObject club = readJSON("activeClub");
        return club == null ? null : new Club(club);
    }

    public void setActiveClub(Club club) {
        preferences.edit().putString("activeClub", club == null ? null : club.toJSON().toString()).apply();
    }

    /** The user signed in to the app, or null. */
    public AppUser getCurrentUser() {
        JSONObject user = readJSON("currentUser");
        return user == null ? null : new AppUser(user);
    }

    public void setCurrentUser(AppUser user) {
        preferences.edit().putString("currentUser", user == null ? null : user.toJSON().toString()).apply();
    }

    /** The user of the stored Legend credential (its token; its metadata is the contact), or null. */
    public AppUser getLegendUser() {
        JSONObject user = readJSON("legendUser");
        return user == null ? null : new AppUser(user);
    }

    public void setLegendUser(AppUser user) {
        preferences.edit().putString("legendUser", user == null ? null : user.toJSON().toString()).apply();
    }

    /** The account of the user signed in to the app, or null. */
    public static String getCurrentAccountId() {
        AppUser user = getInstance().getCurrentUser();
        return user == null ? null : user.getMemberId();
    }

    /** Takes the conversations' notifications (tag "conversation") off the status bar. */
    public void clearAllConversationNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager manager = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if ("conversation".equals(notification.getTag())) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }

    /** The config the server gave at the last sync, or an empty one. */
    public JSONObject getServerConfig() {
        JSONObject config = readJSON("serverConfig");
        return config == null ? new JSONObject() : config;
    }

    public void setServerConfig(JSONObject config) {
        preferences.edit().putString("serverConfig", config.toString()).apply();
    }

    /** Whether the club offers personal communication (the config's flag). */
    public boolean isEnabledPersonalComm() {
        return getServerConfig().optBoolean("personalCommEnabled");
    }

    /** True once per start of the app: the app-open event is still to be sent. */
    public boolean getAppOpenedEventPending() {
        return appOpenedEventPending;
    }

    public void setAppOpenedEventPending(boolean pending) {
        appOpenedEventPending = pending;
    }

    /** True when the app came back to the foreground and the home screen has not reloaded yet. */
    public boolean getAppReOpenedEventPending() {
        return appReOpenedEventPending;
    }

    public void setAppReOpenedEventPending(boolean pending) {
        appReOpenedEventPending = pending;
    }

    public void sendAppOpenEvent() {
        Club club = getActiveClub();
        LogManager.logEvent(ServerLogRequest.EventType.APP_OPEN, null, club == null ? null : Integer.valueOf(club.getId()),
                EventSourceType.NATURAL, null, null, null);
    }

    /** Marks the stored config as fresh for the config's "configTTL" seconds. */
    public void updateConfigLastSync() {
        preferences.edit().putLong("configLastSync", System.currentTimeMillis()).apply();
    }

    public boolean didExpireConfig() {
        long ttl = getServerConfig().optLong("configTTL", 24 * 3600) * 1000;
        return System.currentTimeMillis() - preferences.getLong("configLastSync", 0) >= ttl;
    }

    /** Whether the club sends push notifications, so the app asks for them. */
    public boolean showNotification() {
        return getServerConfig().optBoolean("pushNotificationEnabled");
    }

    /** The user answered the consent prompt with yes or no. */
    public boolean isNotificationUserConsentGiven() {
        return preferences.getBoolean("notificationUserConsentGiven", false);
    }

    public void setNotificationUserConsentGiven() {
        preferences.edit().putBoolean("notificationUserConsentGiven", true).apply();
    }

    /** The user agreed to notifications. */
    public boolean getNotificationUserConsent() {
        return preferences.getBoolean("notificationUserConsent", false);
    }

    public void setNotificationUserConsent(boolean consent) {
        preferences.edit().putBoolean("notificationUserConsent", consent).apply();
    }

    public void setNotificationShownTimestamp(long timestamp) {
        preferences.edit().putLong("notificationShownTimestamp", timestamp).apply();
    }

    public boolean getBluetoothWarningShown() {
        return preferences.getBoolean("bluetoothWarningShown", false);
    }

    public void setBluetoothWarningShown(boolean shown) {
        preferences.edit().putBoolean("bluetoothWarningShown", shown).apply();
    }

    /** True until the user answered the consent prompt of a fresh install. */
    public boolean getAppOpenByInstall() {
        return preferences.getBoolean("appOpenByInstall", true);
    }

    public void setAppOpenByInstall(boolean byInstall) {
        preferences.edit().putBoolean("appOpenByInstall", byInstall).apply();
    }

    public String getAPI19PushMessage() {
        return getServerConfig().optString("api19PushMessage");
    }

    public String getLegendBaseUrl() {
        return getUrl("legendBaseUrl", "/legend");
    }

    public String getSLApiBaseUrl() {
        return getUrl("slApiBaseUrl", "/sl");
    }

    public String getGraphQLUrl() {
        return getUrl("graphQLUrl", "/graphql");
    }

    public String getEventLogUrl() {
        return getUrl("eventLogUrl", "/events");
    }

    /** The trainers' admin page of a session; "[EVENT_ID]" stands for the session's id. */
    public String getCockpitEventScheduleAppAdminUrl() {
        return getUrl("cockpitEventScheduleAppAdminUrl", "/cockpit/event/[EVENT_ID]");
    }

    private String getUrl(String key, String defaultPath) {
        String url = getServerConfig().optString(key);
        return url.isEmpty() ? Preferences.getActiveHost(App.instance()) + defaultPath : url;
    }

    private JSONObject readJSON(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }
}
