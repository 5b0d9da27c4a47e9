/*
 * Lists saved favourite locations in swipeable rows, each showing the name and a "city, street"
 * subtitle. Tapping a row opens LocationDetailView for it, and the trash button deletes it from
 * LocationsDataSource and from the list, then tells the optional listener. As a
 * RecyclerSwipeAdapter it hands each bound row to mItemManger and names R.id.swipe as the swipe
 * layout. The list is held by reference, so removals also change the caller's list.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class LocationFavouritesListAdapter
        extends RecyclerSwipeAdapter<LocationFavouritesListAdapter.ViewHolder> {

    /**
     * Replaced wholesale by the constructor and setData; remove mutates it in place.
     */
    private ArrayList<Location> rows = new ArrayList<>();
    Activity context;
    private LocationFavouritesListAdapterListener locationFavouritesListAdapterListener;

    public LocationFavouritesListAdapter(Activity context, ArrayList<Location> locations) {
        this.context = context;
        this.rows = locations;

    }

    /**
     * Any failure, such as an out-of-range position or a null list, yields null instead of an
     * exception.
     */
    public Location getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A full notifyDataSetChanged rebinds every row; no per-item animation.
     */
    public void setData(ArrayList<Location> locations) {
        rows = locations;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_favourite_list_cell, parent, false);
        return new ViewHolder(v);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Location row = getItem(position);
        try {
            // A null row throws here and the catch leaves the text views as a recycled holder last
            // had them.
            holder.title.setText(row.getName());
            // City comes before street: city "Town" and street "Main St" give "Town, Main St";
            // with neither the subtitle is empty.
            ArrayList<String> address = new ArrayList<>();
            if (row.getCity() != null)
                address.add(row.getCity());
            if (row.getStreet() != null)
                address.add(row.getStreet());
            String subtitle = TextUtils.join(", ", address);
            holder.subtitle.setText(subtitle);
        } catch (NullPointerException ex) {
        }
        holder.trash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Positions shift after earlier removals, so read the current one
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION)
                    remove(currentPosition);
                Log.d("setOnClickListener", "setOnClickListener");
            }
        });
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the location captured at bind time for this position.
                LocationDetailView.call(context, row);
            }
        });


        // Hands the row view and its position to mItemManger from RecyclerSwipeAdapter.
        mItemManger.bindView(holder.itemView, position);

    }

    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal the following rows take new ids.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subtitle;
        LinearLayout parentView;
        ImageButton trash;
        /**
         * Field initialisers run after super(view), so itemView is already set when this lookup
         * runs.
         */
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.club_list_item_title);
            subtitle = (TextView) view.findViewById(R.id.club_list_item_desc);
            parentView = (LinearLayout) view.findViewById(R.id.item_container);
            trash = (ImageButton) view.findViewById(R.id.trash);

        }

    }
    /**
     * Deletes from storage first, then from the list, then notifies the removal and the listener;
     * an IndexOutOfBoundsException or NullPointerException at any step stops it silently and skips
     * the later steps.
     */
    public void remove(int position) {
        try {
            Location p = getItem(position);
            LocationsDataSource ds = new LocationsDataSource(context);
            ds.delete(p);
            rows.remove(position);
            if (position == 0){
                this.notifyItemRemoved(position);
            }

            else {
                notifyItemRemoved(position);
            }
            // The listener is optional and only hears about removals that got through the list
            // update.
            if (locationFavouritesListAdapterListener != null)
                locationFavouritesListAdapterListener.didRemoveRow();
        } catch (IndexOutOfBoundsException ex){}
          catch (NullPointerException ex){}
    }

    public void setLocationFavouritesListAdapterListener(LocationFavouritesListAdapterListener locationFavouritesListAdapterListener){
        this.locationFavouritesListAdapterListener = locationFavouritesListAdapterListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    public interface LocationFavouritesListAdapterListener<E>
    {
        void didRemoveRow();
    }
}
