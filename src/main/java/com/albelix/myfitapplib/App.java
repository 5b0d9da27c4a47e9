package com.albelix.myfitapplib;

import android.app.Application;
import android.content.Context;

import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.utils.AppForegroundTracker;

import io.realm.Realm;

/**
 * The application.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Config.reset();
        Realm.init(this);
        registerActivityLifecycleCallbacks(new AppForegroundTracker());
    }

    public static Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

    public static App instance() {
        return instance;
    }

    /** Forgets the Legend contact data stored for the Legend user; the credential stays. */
    public void clearLegendContactMembers() {
        AppUser user = Config.getInstance().getLegendUser();
        if (user != null) {
            user.setMetaData(null);
            Config.getInstance().setLegendUser(user);
        }
    }

    /** The app's context in the language the user chose. */
    public static Context getLocaleContext() {
        return Config.getInstance().setLocale(instance);
    }
}
