/*
 * Drives the location finder and its detail screen under Robolectric against the seeded locations.
 * It checks list rows and distances, the detail header and contact rows, the intent each tap
 * starts, and the favourites list with its swipe-to-delete. openFinder builds the finder once per
 * test and keeps it in finder. openDetail reuses that finder, clicks a list row and builds the
 * detail activity from the captured intent. row scrolls a list until the asked holder is bound
 * before it is read, and drag feeds a synthetic touch sequence that serves for both taps and
 * swipes.
 */
package com.albelix.locationFinder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTest;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.module.Module;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LocationFinderTest extends AppTest {

    /**
     * Controller of the finder opened in the current test. openDetail reuses it so detail screens
     * start from the same activity, and the favourites test pauses and resumes it to reload saved
     * entries.
     */
    private ActivityController<LocationFinderActivity> finder;

    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject().put("locations", new JSONArray()
                .put(place("1", "5", "Harbour Gym", 51.51).put("street", "1 Quay St").put("city", "Bristol")
                        .put("postCode", "BS1 4DB").put("phone", "0117 000").put("websiteUrl", "https://harbour.test")
                        .put("email", "harbour@club.test"))
                .put(place("2", "5", "Park Studio", 51.503).put("street", "Park Rd").put("city", "Bath")
                        .put("phone", "12").put("email", "a@"))
                .put(place("3", "5", "Night Pool", 51.5).put("phone", "1"))
                .put(place("4", "6", "Elsewhere", 40)));
    }

    /**
     * Base record shared by every location; longitude is always 0, so distances depend on latitude
     * alone.
     */
    private static JSONObject place(String id, String moduleId, String name, double latitude) throws Exception {
        return new JSONObject().put("id", id).put("moduleId", moduleId).put("name", name)
                .put("latitude", latitude).put("longitude", 0);
    }

    private LocationFinderActivity openFinder() throws Exception {
        // Module id 5 matches the moduleId of three seeded locations, and its name becomes the
        // finder's action bar title.
        Module module = Module.fromJSON(new JSONObject().put("id", 5).put("name", "Clubs").put("type", "LOCATION_FINDER"));
        Intent intent = new Intent(app, LocationFinderActivity.class)
                .putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        finder = Robolectric.buildActivity(LocationFinderActivity.class, intent).setup();
        RecyclerView list = finder.get().findViewById(R.id.recycler_view);
        // Loading is asynchronous, so the helper blocks until the adapter holds exactly the three
        // module-5 locations; the module-6 one must not appear.
        waitFor("locations", () -> list.getAdapter().getItemCount() == 3);
        return finder.get();
    }

    /** Taps the location list's row and opens the detail screen it starts. */
    private LocationDetailView openDetail(int position) throws Exception {
        // Opens the finder on first use, so a test can go straight to a detail screen.
        LocationFinderActivity activity = finder == null ? openFinder() : finder.get();
        row(activity, R.id.recycler_view, position).performClick();
        // The click only records the intent in the shadow. The detail activity is built from that
        // intent by hand, and idling the main looper lets its list bind before rows are read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        LocationDetailView detail = Robolectric.buildActivity(LocationDetailView.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return detail;
    }

    /**
     * findViewHolderForAdapterPosition returns only bound holders, so the row is scrolled into
     * view and the looper idled for layout first.
     */
    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger put down at fromX, drawn to toX and lifted, halfway down the view. */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four moves at quarter steps with strictly rising times: from 290 to 10 they land at 220,
        // 150, 80 and 10. When fromX equals toX nothing moves, so the sequence acts as a tap at
        // that x.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A Location holding only an id. The favourite checks rely on the store matching it to the
     * full record saved from the detail screen.
     */
    private static Location location(String id) throws Exception {
        return new Location(new JSONObject().put("id", id));
    }

    @Test
    public void listShowsTheModuleLocationsWithTheirDistanceAndATapOpensTheDetail() throws Exception {
        // Robolectric's LocationManager shadow reports this fix, placing the device at 51.5, 0.
        // Harbour Gym at 51.51 is 0.01 degree north, about 1.11 km, shown as 1.1 km. Park Studio
        // at 51.503 is about 334 m, so it is shown in metres.
        android.location.Location device = new android.location.Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(51.5);
        device.setLongitude(0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
        LocationFinderActivity activity = openFinder();
        View first = row(activity, R.id.recycler_view, 0);
        assertEquals("Harbour Gym", text(first, R.id.title));
        // The list address joins street and city with a comma and leaves out postCode, unlike the
        // detail screen.
        assertEquals("1 Quay St, Bristol", text(first, R.id.address));
        assertEquals("1.1 km", text(first, R.id.distance));
        assertEquals("334 m", text(row(activity, R.id.recycler_view, 1), R.id.distance));
        assertEquals("Clubs", activity.getSupportActionBar().getTitle());

        assertEquals("Park Studio", openDetail(1).getSupportActionBar().getTitle());
    }

    @Test
    public void withoutADevicePositionTheDistanceIsEmpty() throws Exception {
        // No position is simulated in this test, so the distance text is empty rather than a
        // number.
        assertEquals("", text(row(openFinder(), R.id.recycler_view, 0), R.id.distance));
    }

    @Test
    public void headerCallsBrowsesAndTogglesTheStoredFavouriteInTheAccentColour() throws Exception {
        // The accent colour comes from the server config's style. The header expects it at full
        // alpha, 0xFF00897B, on the save label and as an SRC_ATOP filter on the call icon.
        Config.getInstance().setServerConfig(new JSONObject().put("style", new JSONObject().put("accentColor", "#00897B")));
        backend.find("locations", "id", "1").put("websiteUrl", "harbour.test");
        LocationDetailView detail = openDetail(0);
        View header = row(detail, R.id.recycler_view, 0);
        assertEquals(0xFF00897B, ((TextView) header.findViewById(R.id.title_save)).getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(0xFF00897B, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) header.findViewById(R.id.ic_call)).getColorFilter());

        header.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0117 000", dial.getDataString());
        header.findViewById(R.id.website).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://harbour.test", browser.getDataString());

        View save = header.findViewById(R.id.save);
        LocationsDataSource store = new LocationsDataSource(app);
        assertEquals("Save", text(header, R.id.title_save));
        save.performClick();
        assertTrue(store.isFavourite(location("1")));
        assertTrue(save.isSelected());
        assertEquals("Saved", text(header, R.id.title_save));
        // A fresh detail screen reads the saved state back from storage, so the toggle outlives
        // the view that set it.
        View again = row(openDetail(0), R.id.recycler_view, 0);
        assertEquals("Saved", text(again, R.id.title_save));
        assertTrue(again.findViewById(R.id.save).isSelected());

        save.performClick();
        assertFalse(store.isFavourite(location("1")));
        assertFalse(save.isSelected());
        assertEquals("Save", text(header, R.id.title_save));
    }

    @Test
    public void headerHidesCallWithAPhoneShorterThanTwoAndWebsiteWithoutAUrl() throws Exception {
        // Park Studio's phone "12" has two characters and keeps the call button, while its missing
        // websiteUrl hides website. Night Pool's one-character phone hides call.
        View park = row(openDetail(1), R.id.recycler_view, 0);
        assertEquals(View.VISIBLE, park.findViewById(R.id.call).getVisibility());
        assertEquals(View.GONE, park.findViewById(R.id.website).getVisibility());
        View pool = row(openDetail(2), R.id.recycler_view, 0);
        assertEquals(View.GONE, pool.findViewById(R.id.call).getVisibility());
    }

    @Test
    public void rowsShowAddressPhoneWebsiteEmailInOrderAndEachOpensItsApp() throws Exception {
        LocationDetailView detail = openDetail(0);
        // A header plus four contact rows for Harbour Gym. The detail address puts postCode before
        // the city, unlike the list.
        assertEquals(5, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        String[] titles = {"1 Quay St, BS1 4DB Bristol", "0117 000", "https://harbour.test", "harbour@club.test"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(detail, R.id.recycler_view, i + 1), R.id.title));
        }
        row(detail, R.id.recycler_view, 1).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        // The address row starts turn-by-turn navigation restricted to the maps package, using
        // street and city only.
        assertEquals("google.navigation:q=1 Quay St, Bristol", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        row(detail, R.id.recycler_view, 2).performClick();
        assertEquals("tel:0117 000", shadowOf(detail).getNextStartedActivity().getDataString());
        row(detail, R.id.recycler_view, 3).performClick();
        assertEquals("https://harbour.test", shadowOf(detail).getNextStartedActivity().getDataString());
        row(detail, R.id.recycler_view, 4).performClick();
        // The email row wraps an ACTION_SEND in a chooser, with the address in EXTRA_EMAIL as a
        // one-element array.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"harbour@club.test"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rowsLeaveOutContactsOfTwoCharactersOrLessAndAMissingAddress() throws Exception {
        LocationDetailView park = openDetail(1);
        // Park Studio has only a header and an address, because its phone "12" and email "a@" have
        // two characters each. Night Pool has only a header, with no address and a one-character
        // phone.
        assertEquals(2, ((RecyclerView) park.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Park Rd, Bath", text(row(park, R.id.recycler_view, 1), R.id.title));
        assertEquals(1, ((RecyclerView) openDetail(2).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void favouritesSavedInTheDetailAreListedOpenTheirDetailAndTheSwipedTrashRemovesThem() throws Exception {
        LocationFinderActivity activity = openFinder();
        RecyclerView favourites = activity.findViewById(R.id.favourites_list);
        View empty = activity.findViewById(R.id.favourites_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        row(openDetail(0), R.id.recycler_view, 0).findViewById(R.id.save).performClick();
        row(openDetail(1), R.id.recycler_view, 0).findViewById(R.id.save).performClick();
        // Favourites saved in detail screens are picked up only when the finder resumes, so this
        // cycle forces a reload.
        finder.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        View cell = row(activity, R.id.favourites_list, 0);
        assertEquals("Harbour Gym", text(cell, R.id.club_list_item_title));
        // The favourites cell puts the city first, then the street.
        assertEquals("Bristol, 1 Quay St", text(cell, R.id.club_list_item_desc));

        // An x ten pixels in from the right edge, where a tap lands on the trash once the cell is
        // swiped open.
        float end = cell.getWidth() - 10;
        // A drag that does not move is a tap, and on a closed cell it opens that favourite's
        // detail.
        drag(cell, end, end);
        Location opened = Parcels.unwrap(shadowOf(activity).getNextStartedActivity().getParcelableExtra("Location_PARCEL_KEY"));
        assertEquals("1", opened.getId());

        // Swiping left opens the cell, and the tap that follows at the same x hits the trash,
        // deleting location 1 from the store and the list.
        drag(cell, end, 10);
        drag(cell, end, end);
        LocationsDataSource store = new LocationsDataSource(app);
        assertFalse(store.isFavourite(location("1")));
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Park Studio", text(row(activity, R.id.favourites_list, 0), R.id.club_list_item_title));
        assertEquals(View.GONE, empty.getVisibility());

        View last = row(activity, R.id.favourites_list, 0);
        drag(last, end, 10);
        drag(last, end, end);
        // Removing the last favourite empties the store and shows the empty view again.
        assertEquals(0, store.getFavourites().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
