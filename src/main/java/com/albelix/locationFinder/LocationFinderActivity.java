/*
 * Lists a location finder module's locations in the order the server sends them, each with its
 * distance from the device's newest last known fix, above the favourites stored on the device. Two
 * hooks of the base list screen are filled in: newRequest builds a LocationListRequest for the
 * module, and showRows takes its answer, measures each distance and then fills the list.
 * Favourites are read again on each resume, and an empty label shows whenever their list holds no
 * row.
 */
package com.albelix.locationFinder;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.BaseApiClient;
import com.albelix.contrast.R;
import com.albelix.locationFinder.listAdapter.LocationFavouritesListAdapter;
import com.albelix.locationFinder.listAdapter.LocationListAdapter;
import com.albelix.locationFinder.requests.LocationListRequest;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.ModuleListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a location finder module: the module's locations, with their distance from the
 * device, and below them the favourites stored on the device.
 */
public class LocationFinderActivity extends ModuleListActivity<LocationListRequest> {

    private LocationListAdapter locationsAdapter;
    private LocationFavouritesListAdapter favouritesAdapter;
    private View favouritesEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Given the layout to show; it comes before the lookups below, which search that layout.
        createModuleList(savedInstanceState, R.layout.location_finder_activity);
        locationsAdapter = new LocationListAdapter(this, new ArrayList<Location>());
        RecyclerView locations = findViewById(R.id.recycler_view);
        locations.setLayoutManager(new LinearLayoutManager(this));
        locations.setAdapter(locationsAdapter);

        favouritesEmpty = findViewById(R.id.favourites_empty);
        favouritesAdapter = new LocationFavouritesListAdapter(this, new ArrayList<Location>());
        // Removing a favourite row can empty the list, so the empty label is checked again at
        // once.
        favouritesAdapter.setLocationFavouritesListAdapterListener(new LocationFavouritesListAdapter.LocationFavouritesListAdapterListener<Location>() {
            @Override
            public void didRemoveRow() {
                updateFavouritesEmpty();
            }
        });
        RecyclerView favourites = findViewById(R.id.favourites_list);
        favourites.setLayoutManager(new LinearLayoutManager(this));
        favourites.setAdapter(favouritesAdapter);

        startLoading();
    }

    /** The favourites are read again each time the screen shows, e.g. back from a detail. */
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh data source reads the stored favourites; they carry no distance, since the
        // stored JSON holds none.
        favouritesAdapter.setData(new LocationsDataSource(this).getFavourites());
        updateFavouritesEmpty();
    }

    private void updateFavouritesEmpty() {
        favouritesEmpty.setVisibility(favouritesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected BaseApiClient newRequest(BaseApiClient.Listener<LocationListRequest> listener) {
        return new LocationListRequest(getModule().getId(), listener);
    }

    @Override
    protected List<Location> showRows(LocationListRequest response) {
        android.location.Location device = lastKnownPosition();
        // Distances are set before setData so the adapter has them when it binds; with no fix each
        // distance is null and prints as empty.
        for (Location location : response.rows) {
            location.setDistanceFrom(device);
        }
        locationsAdapter.setData(response.rows);
        return response.rows;
    }

    /** The newest fix any enabled provider knows, or null (none, or no location permission). */
    private android.location.Location lastKnownPosition() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        android.location.Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location fix = manager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time: a GPS fix at time 100 and a network one at
                // time 200 yield the network one.
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; the list then shows with no
            // distances.
            return null;
        }
        return newest;
    }
}
