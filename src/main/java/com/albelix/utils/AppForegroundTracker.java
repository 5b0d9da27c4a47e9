package com.albelix.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.albelix.config.Config;

/**
 * Counts the app's started screens. When the app comes back to the foreground after all its
 * screens were stopped, Config's re-opened flag is set, so the home screen reloads.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private int started;
    private boolean wentToBackground;

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && wentToBackground) {
            Config.getInstance().setAppReOpenedEventPending(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0 && !activity.isChangingConfigurations()) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
