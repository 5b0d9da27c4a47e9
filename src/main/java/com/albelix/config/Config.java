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

    /** Takes the conversations' notifications (tag "conversation") off the status bar. */
    public void clearAllConversationNotification() {
        if (Build.VERSION.SDK_INT < 23) {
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
