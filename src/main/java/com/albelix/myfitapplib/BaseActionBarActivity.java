/*
 * Applies the user's selected locale and layout direction when the activity starts, then offers
 * helpers that paint the action bar, toolbar, menu icons, refresh spinner and navigation spinner
 * with MFStyle theme colours. attachBaseContext runs before onCreate, so resources already resolve
 * in the configured locale when the layout direction is set. The action bar and the Module are
 * both fetched on first use and cached in fields, so later calls reuse that first result. The
 * colour helpers look up views by ID, so subclasses call them only after their layout is set.
 */
package com.albelix.myfitapplib;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import org.parceler.Parcels;

public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Stays null until the first getActiveActionBar call, which fills it once.
     */
    private ActionBar actionBar = null;
    /**
     * Filled on demand by getModule from the launching intent; a subclass that sets it first stops
     * the intent from being read.
     */
    protected Module module;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // With no stored language (null), the decor view keeps its default direction.
        String selLang = Config.getInstance().getSelectedLanguage();
        if (selLang != null) {
            // Only the "ar" code switches to right-to-left; every other language forces
            // left-to-right.
            if ("ar".equals(selLang)) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    protected void attachBaseContext(Context cxt) {
        Log.d("XXXXXX", "attachBaseContext");
        // Wraps the incoming context with the configured locale before the activity uses it, so
        // strings and layouts load in the selected language.
        super.attachBaseContext(Config.getInstance().setLocale(cxt));
    }

    public void updateActionBar() {
        try {
            // A failure here is printed and the method goes on, so the toolbar is still tinted.
            getActiveActionBar().setBackgroundDrawable(new ColorDrawable(MFStyle.getInstance().getThemeColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MFToolbar) findViewById(com.albelix.contrast.R.id.toolbar)).setItemColor(MFStyle.getInstance().getThemeContrastColor());
        // A layout without view_container makes findViewById return null; the caught
        // NullPointerException just skips that background.
        try {
            ((ViewGroup)findViewById(R.id.view_container)).setBackgroundColor(MFStyle.getInstance().getThemeColor());
        }catch (NullPointerException npe){

        }
    }

    public void updateMenuColor(Menu menu) {
        for (int i=0; i< menu.size(); i++) {
            try {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    // Wrapping through DrawableCompat lets the tint apply on older API levels;
                    // icons without a drawable are skipped, and an error on one item does not stop
                    // the loop.
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, MFStyle.getInstance().getThemeContrastColor());
                    menu.getItem(i).setIcon(drawable);
                }
            } catch (Exception e) {}
        }
    }

    public ActionBar getActiveActionBar() {
        if (actionBar == null) {
            // The first call lets ActionBarUtils set up the bar, then caches the support action
            // bar; later calls return the cached one.
            ActionBarUtils.setActionBar(this, false);
            actionBar = getSupportActionBar();
        }
        return actionBar;
    }

    public Module getModule() {
        if (module == null) {
            // Reads the Module parcel that NewsListAdapter stores under "Module_PARCEL_KEY" when
            // it opens a detail screen.
            module = Parcels.unwrap(getIntent().getParcelableExtra("Module_PARCEL_KEY"));
        }
        return module;
    }

    public void updateRefreshColor(SwipeRefreshLayout refreshLayout) {
        // Fixed three-colour resource scheme, not taken from the theme.
        refreshLayout.setColorSchemeResources(R.color.android_violet_dark,R.color.android_red,R.color.android_green_dark);
    }
    
    public Spinner getActionBarSpinner() {
        return (Spinner) findViewById(R.id.spinner_nav);
    }
    
    public void setActionBarSpinnerVisibility(int visibility){
        Spinner spinner = (Spinner) findViewById(R.id.spinner_nav);
        // The spinner and its wrapper take the same View visibility constant, so they show and
        // hide together.
        spinner.setVisibility(visibility);
        spinner.getBackground().setColorFilter(MFStyle.getInstance().getThemeContrastColor(), PorterDuff.Mode.SRC_ATOP);
        ((RelativeLayout)findViewById(R.id.spinner_wrapper)).setVisibility(visibility);
    }
}
