package com.albelix.myfitapplib;

import android.content.Context;

import com.albelix.contrast.R;

/**
 * The active host: the base URL of the app API, without a trailing slash. The default is a string
 * resource; a run points it elsewhere with setActiveHost.
 */
public class Preferences {

    private static final String PREFERENCES = "preferences";

    public static String getActiveHost(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString("activeHost", context.getString(R.string.default_active_host));
    }

    public static void setActiveHost(Context context, String host) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("activeHost", host).apply();
    }
}
