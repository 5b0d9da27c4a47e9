/*
 * Robolectric tests of shared action-bar behaviour, using NewsDetailActivity as the concrete
 * screen. The open helper writes a selected language and a server style block into the Config
 * singleton before building the activity, so these settings are in place before setup runs. Each
 * test then checks one outcome: the layout direction chosen from the language; the toolbar,
 * container, title, spinner and menu-icon colours taken from the style; and a missing module extra
 * leaving getModule null.
 */
package com.albelix.myfitapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.albelix.AppTest;
import com.albelix.module.Module;
import com.albelix.news.NewsDetailActivity;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class BaseActionBarActivityTest extends AppTest {

    /**
     * Builds NewsDetailActivity with a parcelled NEWS module and runs it through setup. Config is
     * global, so each call overwrites the language and style left by an earlier call in the same
     * test. The theme colour 0xFF112233 and contrast colour 0xFFFFEE00 set here are the values the
     * colour assertions below expect.
     */
    private NewsDetailActivity open(String language) throws Exception {
        com.albelix.config.Config.getInstance().setSelectedLanguage(language);
        com.albelix.config.Config.getInstance().setServerConfig(new JSONObject().put("style",
                new JSONObject().put("themeColor", "#FF112233").put("themeContrastColor", "#FFFFEE00")));
        Module module = Module.fromJSON(new JSONObject().put("id", 1).put("name", "News").put("type", "NEWS"));
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads the direction the window's decor view was laid out in, which the activity is expected
     * to derive from the selected language.
     */
    private static int direction(NewsDetailActivity activity) {
        return activity.getWindow().getDecorView().getLayoutDirection();
    }

    /**
     * The ar-ldrtl qualifier makes the platform right-to-left. A null language must keep RTL, ar
     * must also give RTL, and de must override the platform to LTR. Each call opens a fresh
     * activity.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void languageSetsTheLayoutDirectionAndNoneKeepsThePlatforms() throws Exception {
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(open(null)));
        assertEquals(View.LAYOUT_DIRECTION_RTL, direction(open("ar")));
        assertEquals(View.LAYOUT_DIRECTION_LTR, direction(open("de")));
    }

    @Test
    public void actionBarMenuAndSpinnerTakeTheStyleColours() throws Exception {
        NewsDetailActivity activity = open(null);
        // A title is set and the bar refreshed so that the toolbar holds a title TextView whose
        // colour can be checked.
        activity.getActiveActionBar().setTitle("Title");
        activity.updateActionBar();
        MFToolbar toolbar = activity.findViewById(com.albelix.contrast.R.id.toolbar);
        assertEquals(0xFF112233, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.view_container).getBackground()).getColor());
        TextView title = null;
        // The title view is found by scanning the toolbar's children; if several are TextViews,
        // the last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                title = (TextView) toolbar.getChildAt(i);
            }
        }
        assertNotNull(title);
        assertEquals(0xFFFFEE00, title.getCurrentTextColor());
        assertEquals(MFStyle.getInstance().getThemeContrastColor(), 0xFFFFEE00);

        activity.setActionBarSpinnerVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, activity.getActionBarSpinner().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_wrapper).getVisibility());
        assertEquals("News", activity.getModule().getName());

        android.view.Menu menu = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        activity.updateMenuColor(menu);
        // The tint is read by reflection from the share icon's bitmap state, so this depends on
        // the icon being a bitmap drawable with these framework field names.
        Object state = org.robolectric.util.ReflectionHelpers.getField(menu.findItem(com.albelix.contrast.R.id.share_button).getIcon(), "mBitmapState");
        assertEquals(0xFFFFEE00, ((android.content.res.ColorStateList) org.robolectric.util.ReflectionHelpers.getField(state, "mTint")).getDefaultColor());
    }

    @Test
    public void noModuleExtraGivesNoModule() throws Exception {
        // Built with no intent extras, the activity must still complete setup and report a null
        // module.
        assertNull(Robolectric.buildActivity(NewsDetailActivity.class).setup().get().getModule());
    }
}
