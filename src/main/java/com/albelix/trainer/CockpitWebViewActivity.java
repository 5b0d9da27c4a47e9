package com.albelix.trainer;

import com.albelix.myfitapplib.ActivityWebView;

/** The trainers' admin page (the WebModule under "Module_PARCEL_KEY"); the caller reloads on return. */
public class CockpitWebViewActivity extends ActivityWebView {
}
