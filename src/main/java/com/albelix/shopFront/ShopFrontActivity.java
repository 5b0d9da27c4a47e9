/*
 * The screen of a shop front module. It sets a module-open log event, sets up the action bar and,
 * on first creation only, adds a ShopFrontTabFragment whose arguments carry the module parcel from
 * the intent.
 */
package com.albelix.shopFront;

import android.os.Bundle;

import com.albelix.contrast.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.ServerLogRequest;

/**
 * The shop front module's screen (a ShopFrontModule under "Module_PARCEL_KEY"): it holds the
 * ShopFrontTabFragment, under the tag its playlists look it up by.
 */
public class ShopFrontActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_front_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            ShopFrontTabFragment tabFragment = new ShopFrontTabFragment();
            Bundle args = new Bundle();
            // The parcel is passed on unchanged; ShopFrontTabFragment unwraps it with Parceler.
            args.putParcelable("Module_PARCEL_KEY", getIntent().getParcelableExtra("Module_PARCEL_KEY"));
            tabFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shop_front_container, tabFragment, PlayListFragment.PLAYLIST_TAB_FRAGMENT_NAME).commit();
        }
    }
}
