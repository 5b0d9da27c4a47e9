package com.albelix.myfitapplib;

import android.app.Application;
import android.content.Context;

import com.albelix.config.Config;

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
    }

    public static App instance() {
        return instance;
    }

    /** The app's context in the language the user chose. */
    public static Context getLocaleContext() {
        return Config.getInstance().setLocale(instance);
    }
}
