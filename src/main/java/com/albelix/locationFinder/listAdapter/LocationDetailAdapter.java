/*
 * Builds the detail screen for one location as a RecyclerView list: position 0 is a button bar
 * (call, website, save as favourite), followed by one tappable row for each contact detail the
 * location has. The constructor resolves the theme's selectable background once and fixes the row
 * list, so the adapter shows a snapshot of the location taken at construction. getItemViewType
 * sends position 0 to ViewHolderButtons and every other position to ViewHolderCells.
 * onBindViewHolder then binds either the whole location or one RowInfo, and attaches a click
 * handler that starts a navigation, dial, email or browser intent according to the row type.
 * ViewHolderButtons is an inner class, so it shares mBackground and the adapter's openDial and
 * openBrowser helpers.
 */
package com.albelix.locationFinder.listAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;
import java.util.Locale;

public class LocationDetailAdapter
        extends RecyclerView.Adapter<LocationDetailAdapter.ViewHolder>{

    public enum CellTypes{
        CELL_BUTTONS,CELL_NAVIGATION,CELL_CALL,CELL_WEBSITE,CELL_EMAIL
    }
    /**
     * One detail row: the drawable resource for its icon, the text shown, and the type that picks
     * the action started on click.
     */
    class RowInfo{

        int image;
        String title;
        public CellTypes type;
        public RowInfo(CellTypes type, int image, String title) {
            this.image = image;
            this.title = title;
            this.type = type;
        }
    }

    private Location location = null;
    /**
     * Resource id of the theme's selectable item background, given to every detail row and to each
     * of the three buttons.
     */
    private int mBackground;
    /**
     * Scratch holder for the attribute lookup, only read once in the constructor.
     */
    private final TypedValue mTypedValue = new TypedValue();
    private ArrayList<RowInfo> rows = new ArrayList<>();
    private Context context;

    public LocationDetailAdapter(Context context, Location location) {
        this.context = context;
        // With resolveRefs true the attribute is followed to its final value, so resourceId holds
        // a drawable usable with setBackgroundResource.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        this.location = location;
        // Rows are added in a fixed order (navigation, call, website, email) and any can be
        // skipped, so a row's position says nothing about its type; the click handler reads
        // row.type instead.
        if(location.getFullAddressWithPostCode() != null)
            this.rows.add(new RowInfo(CellTypes.CELL_NAVIGATION,R.drawable.ic_directions_car_white_36dp,location.getFullAddressWithPostCode()));
        // A phone, website or email only gets a row when its text is longer than 2 characters, so
        // a 2-character phone such as "12" gives no call row.
        if(location.getPhone() != null && location.getPhone().length()>2)
            this.rows.add(new RowInfo(CellTypes.CELL_CALL,R.drawable.ic_phone_white_36dp,location.getPhone()));
        if(location.getWebsiteUrl() != null && location.getWebsiteUrl().length()>2)
            this.rows.add(new RowInfo(CellTypes.CELL_WEBSITE,R.drawable.ic_globe,location.getWebsiteUrl()));
        if(location.getEmail() != null && location.getEmail().length()>2)
            this.rows.add(new RowInfo(CellTypes.CELL_EMAIL,R.drawable.ic_email_white_36dp,location.getEmail()));
    }

    @Override
    public int getItemCount() {
        // One extra item for the button bar; for example, a location with an address and a phone
        // counts 3 items.
        try {
            return this.rows.size() + 1;
        }
        catch (NullPointerException ex){
            return 0;
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Only viewType 0 gets the button layout; 1 and any other value get the plain cell layout.
        switch (viewType){
            case 0:
                return new ViewHolderButtons(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_buttons_cell, parent, false));

            case 1:
                return new ViewHolderCells(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_cell, parent, false));
            default:
                return new ViewHolderCells(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_cell, parent, false));
        }
    }

    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void onBindViewHolder(final ViewHolder holder,final int position) {
        if(position == 0)
        {
            // The button holder takes the whole location because it decides from the phone,
            // website and favourite state which buttons to show.
            holder.bindView(this.location);
        }
        else
        {
            // Position is shifted by one for the button bar: position 3 binds rows[2].
            holder.bindView(this.rows.get(position - 1));
            // Use the theme's selectable item background
            holder.mView.setBackgroundResource(mBackground);
            // A new listener is set on every bind, replacing the one from any earlier binding of
            // this recycled view; it reads holder.row at click time, which bindView has just set.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    if (holder.row.type == CellTypes.CELL_NAVIGATION) {
                        // Navigation uses location.getAddress(), not the address with postcode
                        // that the row displays.
                        try {
                            // Create a Uri from an intent string. Use the result to create an Intent.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + location.getAddress());

                            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps");
                            // Because the package is set explicitly, this throws
                            // ActivityNotFoundException when that maps app is missing, which the
                            // catch below absorbs so the click does not crash.
                            context.startActivity(mapIntent);

                        } catch (ActivityNotFoundException ex) {
                            // Google Maps not installed
                            float latitude = 12;
                            float longitude = 2;
                            String label = "Where the party is at";
                            String uriBegin = "http://maps.google.com/maps?&daddr=%f,%f (%s)";
                            String query = String.format(Locale.ENGLISH,uriBegin, latitude, longitude, label);
                        }
                    } else if (holder.row.type == CellTypes.CELL_CALL) {

                        // Dial and browser go through the same helpers as the button bar, so both
                        // places build identical intents.
                        openDial(v.getContext());

                    } else if (holder.row.type == CellTypes.CELL_EMAIL) {

                        // ACTION_SEND with the email item type and a one-address EXTRA_EMAIL
                        // array; createChooser with a null title lets the user pick the mail app.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{location.getEmail()});
                        context.startActivity(Intent.createChooser(intent, null));

                    } else if (holder.row.type == CellTypes.CELL_WEBSITE) {
                        openBrowser(v.getContext());
                    }
                }
            });
        }
    }

    /**
     * Returns null for position 0, the button bar, which has no RowInfo.
     */
    public RowInfo getItem(int position) {
        if(position == 0)
            return null;
        return this.rows.get(position - 1);
    }

    /**
     * Shared by the website row and the website button; unlike the navigation path it has no
     * catch, so a missing browser lets ActivityNotFoundException propagate.
     */
    private void openBrowser(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // A website without a scheme, such as "club.test", gets "http://" in front.
        Uri website = Uri.parse(location.getWebsiteUrl());
        browserIntent.setData(website.getScheme() == null ? Uri.parse("http://" + location.getWebsiteUrl()) : website);
        context.startActivity(browserIntent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     */
    private void openDial(Context context) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + location.getPhone()));
        context.startActivity(callIntent);
    }

    /**
     * Base holder with two no-op bindView overloads so onBindViewHolder can call either on the
     * declared type; each subclass overrides only the one it handles, and row stays null in the
     * button holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public RowInfo row;
        ViewHolder(View view) {
            super(view);
            mView = view;

        }
        public void bindView(Location location){

        }
        public void bindView(RowInfo row){

        }
    }
    /**
     * Button bar holder; the constructor tints each icon and title with the MFStyle accent colour
     * and routes all three clicks to onClick below.
     */
    class ViewHolderButtons extends ViewHolder implements View.OnClickListener{
        TextView saveTextView;
        LinearLayout call;
        LinearLayout website;
        LinearLayout save;
        private Location location;
        ViewHolderButtons(View view) {
            super(view);
            call = (LinearLayout)view.findViewById(R.id.call);
            call.setBackgroundResource(mBackground);
            ((ImageView)view.findViewById(R.id.ic_call)).setColorFilter(MFStyle.getInstance().getAccentColor());
            ((TextView)view.findViewById(R.id.title_call)).setTextColor(MFStyle.getInstance().getAccentColor());
            call.setOnClickListener(this);
            website = (LinearLayout)view.findViewById(R.id.website);
            website.setBackgroundResource(mBackground);
            website.setOnClickListener(this);
            ((ImageView)view.findViewById(R.id.ic_website)).setColorFilter(MFStyle.getInstance().getAccentColor());
            ((TextView)view.findViewById(R.id.title_website)).setTextColor(MFStyle.getInstance().getAccentColor());
            save = (LinearLayout)view.findViewById(R.id.save);
            save.setBackgroundResource(mBackground);
            save.setOnClickListener(this);
            ((ImageView)view.findViewById(R.id.ic_save)).setColorFilter(MFStyle.getInstance().getAccentColor());
            saveTextView = ((TextView)view.findViewById(R.id.title_save));
            saveTextView.setTextColor(MFStyle.getInstance().getAccentColor());
        }

        @Override
        public void bindView(Location location) {
            this.location = location;
            try {
                if(location.getPhone() == null)
                {
                    call.setVisibility(View.GONE);

                }
                if(location.getWebsiteUrl() == null)
                {
                    website.setVisibility(View.GONE);
                }
                // A new LocationsDataSource is built on each bind to read the current favourite
                // state.
                LocationsDataSource ds = new LocationsDataSource(save.getContext());
                if(ds.isFavourite(location)){
                    save.setSelected(true);
                    saveTextView.setText(R.string.saved);
                }
                else{
                    saveTextView.setText(R.string.save);
                    save.setSelected(false);
                }
                String phone = location.getPhone();
                if(phone == null || phone.length() <2)
                {
                    call.setVisibility(View.GONE);

                }
            }
            catch (NullPointerException ex){}
        }
        @Override
        public void onClick(View view) {
            // Dispatches on the id of the clicked child layout.
            if(view.getId() == R.id.call)
            {
                openDial(view.getContext());
            }

            else if(view.getId() == R.id.website) {
                openBrowser(view.getContext());
            }

            else if(view.getId() == R.id.save) {
                // Save toggles the stored favourite: an existing favourite is deleted and the
                // label goes back to save, otherwise it is added and the label becomes saved; the
                // selected flag follows so the button's look matches.
                LocationsDataSource ds = new LocationsDataSource(view.getContext());
                // Searching from the save layout finds its own title child, the same view held in
                // saveTextView.
                TextView saveText = ((TextView)view.findViewById(R.id.title_save));
                if(ds.isFavourite(location)){
                    ds.delete(location);
                    view.setSelected(false);
                    saveText.setText(R.string.save);
                }
                else{
                    ds.addToFavourites(location);
                    view.setSelected(true);
                    saveText.setText(R.string.saved);
                }
            }
        }
    }
    /**
     * Static, so it uses no adapter state; it only tints the icon and shows a RowInfo.
     */
    public static class ViewHolderCells extends ViewHolder implements View.OnClickListener{

        ImageView image;
        TextView title;


        ViewHolderCells(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image);
            image.setColorFilter(MFStyle.getInstance().getAccentColor());


        }
        @Override
        public void bindView(RowInfo row){
            // Stored so the adapter's click listener can read row.type for this holder.
            this.row=row;
            try {
                image.setImageResource(row.image);
                title.setText(row.title);
            }
            catch (NullPointerException ex){}
        }

        @Override
        public void onClick(View view) {

        }
    }
}
