/*
 * Robolectric tests drive the shop front screens against a stubbed backend: the shop front's
 * playlists, a collection's view-all page, a tag's item list and the tag filter sheet. data()
 * supplies the fixture records, and the tests add to or remove from backend.list(...) between
 * steps to make reloads succeed or fail. Activities are built from the intents the app itself
 * starts, read through shadowOf, so each screen is reached the way a user would reach it. Every
 * check on asynchronous work polls with waitFor, and analytics are asserted through backend.events
 * and the raw request log.
 */
package com.albelix.shopFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.AppTest;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.utils.FlashMessage;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopFrontTest extends AppTest {

    /**
     * Fixtures the tests treat as the backend's contents. The values are chosen for later traces:
     * sf1 has favouritesEnabled and sf2 has no collections, c1 carries an image, a subtitle and
     * the yoga and hiit tags, advanced names expert as a relative tag, and fc1 limits the filter
     * to the level group. Three of the four items are tagged yoga, and only Power yoga has yoga,
     * advanced and expert together.
     */
    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject()
                .put("shopFronts", new JSONArray().put(new JSONObject().put("id", "sf1").put("favouritesEnabled", true))
                        .put(new JSONObject().put("id", "sf2")))
                .put("collections", new JSONArray()
                        .put(new JSONObject().put("id", "c1").put("shopFrontId", "sf1").put("title", "Strength")
                                .put("image", "http://127.0.0.1:1/c1.png").put("subTitle", "Get strong").put("tagIds", new JSONArray().put("yoga").put("hiit")))
                        .put(new JSONObject().put("id", "c2").put("shopFrontId", "sf1").put("title", "Calm")))
                .put("tagGroups", new JSONArray().put(new JSONObject().put("id", "type").put("title", "Type"))
                        .put(new JSONObject().put("id", "level").put("title", "Level")))
                .put("tags", new JSONArray().put(tag("yoga", "type", "Yoga")).put(tag("hiit", "type", "HIIT"))
                        .put(tag("pilates", "type", "Pilates")).put(tag("beginner", "level", "Beginner"))
                        .put(tag("advanced", "level", "Advanced").put("relativeTagIds", new JSONArray().put("expert")))
                        .put(tag("expert", "level", "Expert")))
                .put("filterConfigs", new JSONArray().put(new JSONObject().put("id", "fc1").put("tagGroupIds", new JSONArray().put("level"))))
                .put("items", new JSONArray().put(item("Sun flow", "yoga", "beginner")).put(item("Power yoga", "yoga", "advanced", "expert"))
                        .put(item("Fast yoga", "yoga", "advanced")).put(item("Sprint", "hiit", "advanced", "expert")));
    }

    /**
     * Builds a tag record whose subTitle is the title plus " classes", so yoga gets "Yoga classes"
     * as its header subtitle.
     */
    private static JSONObject tag(String id, String group, String title) throws Exception {
        return new JSONObject().put("id", id).put("tagGroupId", group).put("title", title).put("subTitle", title + " classes");
    }

    /**
     * The title doubles as the item's id, and every item belongs to sf1; the varargs become the
     * tagIds array in the order given.
     */
    private static JSONObject item(String title, String... tags) throws Exception {
        return new JSONObject().put("id", title).put("shopFrontId", "sf1").put("title", title).put("tagIds", new JSONArray(Arrays.asList(tags)));
    }

    /**
     * Wraps a SHOP_FRONT module in a Parcels parcel so it can travel in an intent extra, the way
     * the screens receive it; discovery sets discoveryEnabled, which the tests link to the filter
     * action.
     */
    private static Parcelable module(String shopFrontId, boolean discovery) throws Exception {
        return Parcels.wrap(Module.fromJSON(new JSONObject().put("id", 9).put("name", "Workouts").put("type", "SHOP_FRONT")
                .put("shopFrontId", shopFrontId).put("discoveryEnabled", discovery)));
    }

    /**
     * Intent for ShopFrontActivity carrying the module under the same extra key the screens read
     * it from.
     */
    private Intent shopFront(String shopFrontId, boolean discovery) throws Exception {
        return new Intent(app, ShopFrontActivity.class).putExtra("Module_PARCEL_KEY", module(shopFrontId, discovery));
    }

    /** The tag list as the collection's row opens it, with a client_ extra. */
    private TagListActivity tagList(String tagId, String shopFrontId) throws Exception {
        // Tag ids travel in the detail_view_article_id extra, and client_site "7" is expected to
        // show up in request query strings and event bodies.
        Intent intent = new Intent(app, TagListActivity.class).putExtra("detail_view_article_id", tagId).putExtra("client_site", "7");
        // With no shop front id, neither the id nor the module is attached, which is the case
        // where the filter action must stay hidden.
        if (shopFrontId != null) {
            intent.putExtra(TagListActivity.SHOPFRONT_ID, shopFrontId).putExtra("Module_PARCEL_KEY", module(shopFrontId, true));
        }
        // setup() takes the activity through create, start and resume, so its load has already
        // begun when this returns.
        return Robolectric.buildActivity(TagListActivity.class, intent).setup().get();
    }

    /**
     * Collects the title text of the rows currently attached to the RecyclerView, not the
     * adapter's full count; each row layout must contain an R.id.title TextView or the cast fails.
     */
    private static List<String> titles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Fires the refresh the way a real pull does, by calling the listener the activity registered.
     */
    private static void pullToRefresh(Activity activity) throws Exception {
        // The listener sits in a private SwipeRefreshLayout field, so it is read by reflection; if
        // the library renames the field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
    }

    /**
     * Counts only exact matches of sf1's filter POST in the request log, so the tests can show
     * that a refresh or a retry sent the filter query again.
     */
    private int posts() {
        return (int) backend.requests.stream().filter(r -> r.equals("POST /sl/shopfront/sf1/filter")).count();
    }

    /**
     * sf1 opened without discovery: two playlists under the module name, the bottom bar with
     * history but no filter, a success event, and a third collection after a pull.
     */
    @Test
    public void playlistsLoadUnderTheModuleTitleWithTheBarOfTheShopFrontsFlagsAndReloadOnPull() throws Exception {
        ShopFrontActivity activity = Robolectric.buildActivity(ShopFrontActivity.class, shopFront("sf1", false)).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Rows arrive asynchronously, so the test polls before reading titles.
        waitFor("playlists", () -> titles(activity).size() == 2);
        assertEquals(Arrays.asList("Strength", "Calm"), titles(activity));
        assertFalse(swipe.isRefreshing());
        assertEquals("Workouts", activity.getSupportActionBar().getTitle());
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(bar.getMenu().findItem(R.id.action_filter).isVisible());
        assertTrue(bar.getMenu().findItem(R.id.action_history).isVisible());
        // The event carries sf1 both as the header sourceId and as the body shopfrontId.
        waitFor("success event", () -> backend.events("MF_SHOPFRONT_LOAD_SUCCESS").size() == 1);
        JSONObject event = backend.events("MF_SHOPFRONT_LOAD_SUCCESS").get(0);
        assertEquals("sf1", event.getJSONObject("header").getString("sourceId"));
        assertEquals("sf1", event.getJSONObject("body").getString("shopfrontId"));

        // Adding c3 to the backend's list before the pull lets the refreshed count of 3 prove that
        // the data was fetched again rather than reused.
        backend.list("collections").put(new JSONObject().put("id", "c3").put("shopFrontId", "sf1").put("title", "Run"));
        pullToRefresh(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter count is checked here, not titles(activity).
        waitFor("reloaded playlists", () -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * sf2 has no collections and no favouritesEnabled, so discovery alone decides the bar.
     */
    @Test
    public void discoveryAloneShowsOnlyTheFilterNoFeatureHidesTheBarAndNoPlaylistsSaySo() throws Exception {
        // With discovery on, the bar shows only the filter action, and the empty list shows the
        // no-news message.
        ShopFrontActivity activity = Robolectric.buildActivity(ShopFrontActivity.class, shopFront("sf2", true)).setup().get();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("empty message", () -> flash.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.No_News_found_), text(activity, R.id.flash_message_subtitle));
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getMenu().findItem(R.id.action_filter).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.action_history).isVisible());

        // With discovery off as well, neither action applies and the whole bar is GONE.
        ShopFrontActivity plain = Robolectric.buildActivity(ShopFrontActivity.class, shopFront("sf2", false)).setup().get();
        waitFor("second load", () -> ((View) plain.findViewById(R.id.flash_message)).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plain.findViewById(R.id.bottom_navigation).getVisibility());
    }

    /**
     * A server that never answers keeps the refresh indicator on; when the connection fails, a
     * network error with a retry button appears, and the retry loads normally.
     */
    @Test
    public void theIndicatorShowsUntilTheAnswerAndAFailureOffersARetryThatLoads() throws Exception {
        // Port 0 binds any free local port; the socket never accepts, so the request stays
        // pending.
        ServerSocket silent = new ServerSocket(0);
        // Points slApiBaseUrl at the silent socket, so the shop front load goes there.
        Config.getInstance().setServerConfig(new JSONObject().put("slApiBaseUrl", "http://127.0.0.1:" + silent.getLocalPort()));
        ShopFrontActivity activity = Robolectric.buildActivity(ShopFrontActivity.class, shopFront("sf1", false)).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Checked while the request is still pending, before the socket is closed.
        assertTrue(swipe.isRefreshing());
        // Closing the listening socket makes the pending request fail, which starts the error
        // path.
        silent.close();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("error", () -> flash.getVisibility() == View.VISIBLE);
        assertFalse(swipe.isRefreshing());
        assertEquals(app.getString(R.string.default_network_error_message), text(activity, R.id.flash_message_subtitle));
        waitFor("failure event", () -> backend.events("MF_SHOPFRONT_LOAD_FAILED").size() == 1);
        // The failure event is expected to carry API error code 1002.
        assertEquals(1002, backend.events("MF_SHOPFRONT_LOAD_FAILED").get(0).getJSONObject("api").getInt("errorCode"));

        // Clearing the slApiBaseUrl override before the retry lets the retry reach the fixture
        // backend, so the two playlists can load.
        Config.getInstance().setServerConfig(new JSONObject());
        activity.findViewById(R.id.flash_message_button).performClick();
        waitFor("playlists after retry", () -> titles(activity).size() == 2);
        assertEquals(View.GONE, flash.getVisibility());
    }

    /**
     * Opens the first playlist's view-all from the shop front, checks its header and rows, then
     * removes c1 so that a refresh fails and hides the header.
     */
    @Test
    public void viewAllShowsTheCollectionWithItsHeaderAndAnErrorClearsIt() throws Exception {
        ShopFrontActivity shop = Robolectric.buildActivity(ShopFrontActivity.class, shopFront("sf1", false)).setup().get();
        waitFor("playlists", () -> titles(shop).size() == 2);
        ((RecyclerView) shop.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.view_all).performClick();
        // The intent the click started is reused so the test checks the real extras; client_site
        // is added before building.
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals("c1", next.getStringExtra("detail_view_article_id"));
        // Rows are c1's tags in its tagIds order, yoga then hiit, shown by their titles.
        PlayListViewAllActivity activity = Robolectric.buildActivity(PlayListViewAllActivity.class, next.putExtra("client_site", "7")).setup().get();
        waitFor("rows", () -> titles(activity).size() == 2);
        assertEquals(Arrays.asList("Yoga", "HIIT"), titles(activity));
        assertEquals("Strength", activity.getSupportActionBar().getTitle());
        assertEquals("Strength", text(activity, R.id.mf_playitem_title));
        assertEquals("Get strong", text(activity, R.id.sub_view));
        assertEquals(View.GONE, activity.findViewById(R.id.description_view).getVisibility());
        View image = activity.findViewById(R.id.mf_palyitem_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The header image height is 56 percent of the screen width, cut to an int; a 1080 px wide
        // screen gives 604 px (604.8 truncated).
        assertEquals((int) (0.56 * activity.getResources().getDisplayMetrics().widthPixels), image.getLayoutParams().height);
        // client_site from the intent is passed on as a query parameter of the collection request.
        assertTrue(backend.requests.contains("GET /sl/collection/c1?client_site=7"));
        waitFor("success event", () -> backend.events("MF_WIDGET_LIST_SUCCESS").size() == 1);
        assertEquals("c1", backend.events("MF_WIDGET_LIST_SUCCESS").get(0).getJSONObject("body").getString("shopfront-widgetId"));

        // Removes c1, the first collection, so the refreshed request for it fails.
        backend.list("collections").remove(0);
        pullToRefresh(activity);
        waitFor("error", () -> ((View) activity.findViewById(R.id.flash_message)).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_message_button).getVisibility());
        // On failure, the image, title and subtitle of the header are all hidden, and only the
        // error and its retry button stay.
        for (int id : new int[]{R.id.mf_palyitem_image, R.id.mf_playitem_title, R.id.sub_view}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        waitFor("failure event", () -> backend.events("MF_WIDGET_LIST_FAILURE").size() == 1);
    }

    /**
     * Follows a collection row to its tag list, checks the query and header, then covers a tag
     * with no items and an unknown tag that loads on retry.
     */
    @Test
    public void aTagOfTheCollectionListsItsItemsWithItsQueryAndEmptyOrUnknownTagsSaySo() throws Exception {
        // A signed-in member id is needed because it is sent as accountId in the tag request.
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m5")));
        Intent viewAll = new Intent(app, PlayListViewAllActivity.class).putExtra("detail_view_article_id", "c1")
                .putExtra("Module_PARCEL_KEY", module("sf1", true));
        PlayListViewAllActivity collection = Robolectric.buildActivity(PlayListViewAllActivity.class, viewAll).setup().get();
        waitFor("rows", () -> titles(collection).size() == 2);
        ((RecyclerView) collection.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent next = shadowOf(collection).getNextStartedActivity();
        assertEquals("yoga", next.getStringExtra("detail_view_article_id"));
        assertEquals("sf1", next.getStringExtra(TagListActivity.SHOPFRONT_ID));
        // The shop front id already comes from the collection screen; the filter config and
        // client_site are added here before the tag list is built.
        next.putExtra(TagListActivity.FILTER_CONFIG_ID, "fc1").putExtra("client_site", "7");
        TagListActivity activity = Robolectric.buildActivity(TagListActivity.class, next).setup().get();
        // Yoga matches three of the four items, in fixture order.
        waitFor("items", () -> titles(activity).size() == 3);
        assertEquals(Arrays.asList("Sun flow", "Power yoga", "Fast yoga"), titles(activity));
        // Query parameters are expected in this order: accountId, filterConfigId, client_site.
        assertTrue(backend.requests.contains("GET /sl/tag/yoga?accountId=m5&filterConfigId=fc1&client_site=7"));
        assertEquals("Yoga", activity.getSupportActionBar().getTitle());
        assertEquals("Yoga classes", text(activity, R.id.sub_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter).getVisibility());
        waitFor("success event", () -> backend.events("MF_TAG_DETAIL_LOAD_SUCCESS").size() == 1);
        assertEquals("sf1", backend.events("MF_TAG_DETAIL_LOAD_SUCCESS").get(0).getJSONObject("body").getString("shopfront-widgetId"));

        // pilates has no items, and with no shop front id the filter stays hidden; the empty
        // result shows a no-results title with no retry button.
        TagListActivity empty = tagList("pilates", null);
        waitFor("no results", () -> ((View) empty.findViewById(R.id.flash_message)).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.search_no_results_title_label), text(empty, R.id.flash_message_title));
        assertEquals(View.GONE, empty.findViewById(R.id.flash_message_button).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.filter).getVisibility());

        // nope is not a tag in the fixtures, so the load fails and shows a retry button.
        TagListActivity unknown = tagList("nope", "sf1");
        waitFor("failure event", () -> backend.events("MF_TAG_DETAIL_LOAD_FAILED").size() == 1);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.flash_message_button).getVisibility());
        // Adding the tag before the click lets the retry succeed, which the header title "Found"
        // proves.
        backend.list("tags").put(tag("nope", "type", "Found"));
        unknown.findViewById(R.id.flash_message_button).performClick();
        waitFor("retried", () -> text(unknown, R.id.mf_playitem_title).equals("Found"));
    }

    /**
     * Opens the filter sheet for yoga, applies Advanced, then clears it, and finally checks that a
     * refresh and a retry send the filter POST again.
     */
    @Test
    public void theFilterSheetNarrowsTheTagsItemsAndRefreshAndRetryKeepTheFilter() throws Exception {
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m5")));
        TagListActivity activity = tagList("yoga", "sf1");
        waitFor("items", () -> titles(activity).size() == 3);
        TextView filter = activity.findViewById(R.id.filter);
        filter.performClick();
        // The sheet is added asynchronously, so the test polls the fragment manager before casting
        // the first fragment.
        waitFor("sheet", () -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        FilterBottomSheetFragment sheet = (FilterBottomSheetFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The sheet cannot be dismissed by a cancel gesture; it closes through its apply button.
        assertFalse(sheet.isCancelable());
        assertTrue(sheet.getDialog().isShowing());
        // fc1 limits the sections to the level group: child 0 is the Level header, then Beginner,
        // Advanced and Expert in fixture order, so child 2 is Advanced.
        ViewGroup sections = sheet.getView().findViewById(R.id.filter_sections);
        assertEquals("Level", ((TextView) sections.getChildAt(0)).getText().toString());
        assertEquals("Advanced", ((CheckBox) sections.getChildAt(2)).getText().toString());
        waitFor("open event", () -> backend.events("MF_OPEN_TAG_FILTER_PAGE").size() == 1);
        JSONObject open = backend.events("MF_OPEN_TAG_FILTER_PAGE").get(0).getJSONObject("body");
        // The open event names the group of the tag on screen, yoga's type, not the filtered
        // group.
        assertEquals("type", open.getString("tagGroupId"));
        assertEquals("7", open.getString("client_site"));

        // Checking Advanced sends advanced plus its relative tag expert, as the body assertions
        // show, and the test expects only Power yoga, the one yoga item tagged with both.
        sections.getChildAt(2).performClick();
        sheet.getView().findViewById(R.id.apply_filter).performClick();
        waitFor("filtered", () -> titles(activity).equals(Arrays.asList("Power yoga")));
        // An active filter turns the filter label white; clearing it brings back the ios_tint
        // color.
        assertEquals(Color.WHITE, filter.getCurrentTextColor());
        waitFor("filter event", () -> backend.events("MF_WIDGET_LIST_SUCCESS").size() == 1);
        JSONObject body = backend.events("MF_WIDGET_LIST_SUCCESS").get(0).getJSONObject("api").getJSONObject("body");
        // The request body groups the selected tag ids by group id, and the current tag yoga is
        // always sent under type.
        assertEquals("[\"advanced\",\"expert\"]", body.getJSONArray("level").toString());
        assertEquals("[\"yoga\"]", body.getJSONArray("type").toString());
        assertEquals("m5", body.getString("accountId"));
        assertEquals("7", body.getString("client_site"));

        // Reopening the sheet must show the previous choice checked, and unchecking it restores
        // all three items.
        filter.performClick();
        waitFor("sheet again", () -> activity.getSupportFragmentManager().getFragments().size() == 1);
        FilterBottomSheetFragment again = (FilterBottomSheetFragment) activity.getSupportFragmentManager().getFragments().get(0);
        CheckBox advanced = (CheckBox) ((ViewGroup) again.getView().findViewById(R.id.filter_sections)).getChildAt(2);
        assertTrue(advanced.isChecked());
        advanced.performClick();
        again.getView().findViewById(R.id.apply_filter).performClick();
        waitFor("unfiltered", () -> titles(activity).size() == 3);
        assertEquals(ContextCompat.getColor(app, R.color.ios_tint), filter.getCurrentTextColor());

        // Baseline count of filter POSTs taken before the refresh.
        int before = posts();
        // Removing sf1 from the backend makes the next filter POST fail.
        backend.list("shopFronts").remove(0);
        pullToRefresh(activity);
        waitFor("error", () -> backend.events("MF_WIDGET_LIST_FAILURE").size() == 1);
        // Exactly one more POST shows that the refresh reran the filter query and did not fall
        // back to the plain tag request.
        assertEquals(before + 1, posts());
        // sf1 is restored, without favouritesEnabled, so the retry can succeed.
        backend.list("shopFronts").put(new JSONObject().put("id", "sf1"));
        activity.findViewById(R.id.flash_message_button).performClick();
        // The retry must send a second filter POST and hide the error message.
        waitFor("retried", () -> posts() == before + 2 && ((View) activity.findViewById(R.id.flash_message)).getVisibility() == View.GONE);
    }
}
