package com.albelix.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.albelix.contrast.R;
import com.albelix.views.MFToolbar;

/**
 * Installs a screen's toolbar (id toolbar) as its action bar.
 */
public class ActionBarUtils {

    /**
     * @param showHomeAsUp true also shows the up button; false only installs the bar, leaving a
     *                     shown up button as it is
     */
    public static void setActionBar(AppCompatActivity activity, boolean showHomeAsUp) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null && activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the up button as the back arrow painted in the colour.
     */
    public static void setHomeButtonDrawable(AppCompatActivity activity, int color, ActionBar actionBar, MFToolbar toolbar) {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        }
        Drawable arrow = toolbar.getNavigationIcon();
        if (arrow != null) {
            arrow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
