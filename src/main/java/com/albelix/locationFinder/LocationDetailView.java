/*
 * Opens one location's detail screen, carrying the location through the intent as a parcel; on
 * create it unwraps the location to set the bar title and feed the detail list.
 */
package com.albelix.locationFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.locationFinder.listAdapter.LocationDetailAdapter;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

import org.parceler.Parcels;

/**
 * One location's detail: the action buttons, then its contact rows, through LocationDetailAdapter.
 * The location comes parcelled under "Location_PARCEL_KEY".
 */
public class LocationDetailView extends BaseActivity {

    public static void call(Activity activity, Location location) {
        Intent intent = new Intent(activity, LocationDetailView.class);
        // The explicit Location.class has Parceler wrap it as a Location; onCreate reads it back
        // under the same key.
        intent.putExtra("Location_PARCEL_KEY", Parcels.wrap(Location.class, location));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_detail_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The screen must be opened through call: without this extra, location is null and the
        // title line below throws.
        Location location = Parcels.unwrap(getIntent().getParcelableExtra("Location_PARCEL_KEY"));
        getActiveActionBar().setTitle(location.getName());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LocationDetailAdapter(this, location));
    }
}
