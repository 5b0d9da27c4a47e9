package com.albelix.home;

import android.os.Bundle;

import com.albelix.contrast.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

/**
 * The app's first screen: it hosts the home screen (HomeFragment).
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBarUtils.setActionBar(this, false);
        updateActionBar();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new HomeFragment()).commit();
        }
    }

    /** The home screen is the root of the app: its bar has no up button, which would close it. */
    public void setHomeUpIndicator() {
        getActiveActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
