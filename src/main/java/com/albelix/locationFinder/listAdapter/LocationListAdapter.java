/*
 * Shows a list of locations with name, address and printable distance; tapping a row opens
 * LocationDetailView for that location. The adapter holds the caller's list by reference and maps
 * positions straight to its indices. Each holder keeps the location from its last bind, so a click
 * on a recycled row opens the location it currently shows.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;

import java.util.ArrayList;

public class LocationListAdapter
        extends RecyclerView.Adapter<LocationListAdapter.ViewHolder>{

    private ArrayList<Location> locations = new ArrayList<>();

    Activity context;

    /**
     * The list is not copied; later changes to it need setData or a notify call to show.
     */
    public LocationListAdapter(Activity context, ArrayList<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    /**
     * Returns null for any position outside the list or when the list is null.
     */
    public Location getItem(int position) {
        try {
            return locations.get(position);
        }
        catch (Exception ex){
            return null;
        }
    }

    /**
     * Swaps the whole list and rebinds every row without item animations.
     */
    public void setData(ArrayList<Location> locations){
        this.locations = locations;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_cell, parent, false);
        return new ViewHolder(v);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // getItem gives null outside the list. bindLocation catches the resulting
        // NullPointerException and leaves the views as they were.
        holder.bindLocation(getItem(position));
    }

    public int getItemCount() {
        try {
            // A null list counts as empty through the catch below.
            return locations.size();
        }
        catch (NullPointerException ex){
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    /**
     * Inner class so onClick can reach the adapter's Activity for starting the detail view.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        TextView address;
        TextView distance;
        private Location location;

        ViewHolder(View view) {
            super(view);
            // The listener is set once per holder, not per bind, and reads the location field at
            // click time.
            view.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.title);
            address = (TextView)view.findViewById(R.id.address);
            distance = (TextView)view.findViewById(R.id.distance);
        }

        public void bindLocation(Location location){
            // Stored before the text is set, so a click opens this location even if a getter below
            // throws.
            this.location = location;
            try {
                this.title.setText(location.getName());
                this.address.setText(this.location.getAddress());
                this.distance.setText(this.location.getPrintableDistance());

            }
            catch (NullPointerException ex){}

        }

        @Override
        public void onClick(View v) {
            // Uses the location from the latest bind, which is null if getItem returned null for
            // that position.
            LocationDetailView.call(context, location);
        }
    }

}
