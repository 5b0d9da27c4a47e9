package com.albelix.utils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.albelix.contrast.R;

/**
 * Installs a screen's toolbar (id toolbar) as its action bar.
 */
public class ActionBarUtils {

    /**
     * @param showHomeAsUp whether the bar shows the up button
     */
    public static void setActionBar(AppCompatActivity activity, boolean showHomeAsUp) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null && activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
