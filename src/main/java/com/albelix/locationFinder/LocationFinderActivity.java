package com.albelix.locationFinder;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.contrast.R;
import com.albelix.locationFinder.listAdapter.LocationFavouritesListAdapter;
import com.albelix.locationFinder.listAdapter.LocationListAdapter;
import com.albelix.locationFinder.requests.LocationListRequest;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

/**
 * The screen of a location finder module: the module's locations, with their distance from the
 * device, and below them the favourites stored on the device.
 */
public class LocationFinderActivity extends BaseActivity {

    private LocationListAdapter locationsAdapter;
    private LocationFavouritesListAdapter favouritesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private View favouritesEmpty;

    BaseApiClient.Listener listListener = new BaseApiClient.Listener<LocationListRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final LocationListRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    android.location.Location device = lastKnownPosition();
                    for (Location location : response.rows) {
                        location.setDistanceFrom(device);
                    }
                    locationsAdapter.setData(response.rows);
                    if (response.rows.isEmpty()) {
                        showFlashMessage(flashMessage, getString(R.string.No_News_found_), "", null);
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showFlashMessage(flashMessage, error.getTitle(), error.getDescription(), new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_finder_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(getModule().getName());

        flashMessage = findViewById(R.id.flash_message);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        locationsAdapter = new LocationListAdapter(this, new ArrayList<Location>());
        RecyclerView locations = findViewById(R.id.recycler_view);
        locations.setLayoutManager(new LinearLayoutManager(this));
        locations.setAdapter(locationsAdapter);

        favouritesEmpty = findViewById(R.id.favourites_empty);
        favouritesAdapter = new LocationFavouritesListAdapter(this, new ArrayList<Location>());
        favouritesAdapter.setLocationFavouritesListAdapterListener(new LocationFavouritesListAdapter.LocationFavouritesListAdapterListener<Location>() {
            @Override
            public void didRemoveRow() {
                updateFavouritesEmpty();
            }
        });
        RecyclerView favourites = findViewById(R.id.favourites_list);
        favourites.setLayoutManager(new LinearLayoutManager(this));
        favourites.setAdapter(favouritesAdapter);

        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    /** The favourites are read again each time the screen shows, e.g. back from a detail. */
    @Override
    protected void onResume() {
        super.onResume();
        favouritesAdapter.setData(new LocationsDataSource(this).getFavourites());
        updateFavouritesEmpty();
    }

    private void updateFavouritesEmpty() {
        favouritesEmpty.setVisibility(favouritesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        flashMessage.hide(false);
        new LocationListRequest(getModule().getId(), listListener).fire();
    }

    /** The newest fix any enabled provider knows, or null (none, or no location permission). */
    private android.location.Location lastKnownPosition() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        android.location.Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
