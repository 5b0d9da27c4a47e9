package com.albelix.views

import android.content.Context

/** The height in pixels of the system status bar, 0 where the system names none. */
fun Context.getStatusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
