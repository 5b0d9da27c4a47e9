/*
 * A fragment with a bottom navigation bar and a container. On the first view creation, it adds a
 * PlayListFragment into the container for the module's shop front. The module arrives in the
 * arguments as a Parceler-wrapped Parcelable under "Module_PARCEL_KEY", so the arguments must be
 * set before the fragment's view is created. The three history flags are plain fields with getters
 * and setters, and they start false.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.albelix.contrast.R;
import com.albelix.module.ShopFrontModule;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.parceler.Parcels;

/**
 * The shop front page: the playlists of the module's shop front above a bottom bar (filter,
 * history), and which history features the shop front has on. PlayListFragment sets the flags and
 * the bar after each load.
 */
public class ShopFrontTabFragment extends Fragment {

    /**
     * Assigned in onCreateView, so it is null before the view exists and points to the new bar
     * after each view recreation.
     */
    public BottomNavigationView bottomNavigationView;
    private boolean completedWorkoutsEnabled;
    private boolean favouritesEnabled;
    private boolean recentlyViewedEnabled;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_front_tab_fragment, container, false);
        bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the PlayListFragment, so it is
        // added only the first time.
        if (savedInstanceState == null) {
            // Parcels.unwrap turns the Parcelable back into the ShopFrontModule, whose shop front
            // id is also passed to the new PlayListFragment.
            ShopFrontModule module = Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
            getChildFragmentManager().beginTransaction()
                    .add(R.id.playlist_container, PlayListFragment.newInstance(module, module.getShopFrontId())).commit();
        }
    }

    public boolean isCompletedWorkoutsEnabled() {
        return completedWorkoutsEnabled;
    }

    public void setCompletedWorkoutsEnabled(boolean completedWorkoutsEnabled) {
        this.completedWorkoutsEnabled = completedWorkoutsEnabled;
    }

    public boolean isFavouritesEnabled() {
        return favouritesEnabled;
    }

    public void setFavouritesEnabled(boolean favouritesEnabled) {
        this.favouritesEnabled = favouritesEnabled;
    }

    public boolean isRecentlyViewedEnabled() {
        return recentlyViewedEnabled;
    }

    public void setRecentlyViewedEnabled(boolean recentlyViewedEnabled) {
        this.recentlyViewedEnabled = recentlyViewedEnabled;
    }
}
