/*
 * Colours a Toolbar's text and icons together: setItemColor sets the title and subtitle text
 * colour, then tints whichever of the navigation and overflow icons exist with an SRC_ATOP filter.
 */
package com.albelix.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The screens' toolbar; setItemColor paints its title, navigation and overflow icons in one colour.
 */
public class MFToolbar extends Toolbar {

    public MFToolbar(Context context) {
        super(context);
    }

    public MFToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemColor(int color) {
        setTitleTextColor(color);
        setSubtitleTextColor(color);
        Drawable navigation = getNavigationIcon();
        if (navigation != null) {
            // mutate() gives this drawable its own state before the filter goes on, so other users
            // of the same icon resource keep their colour.
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
