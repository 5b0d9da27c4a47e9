/*
 * Robolectric tests of MainActivity's home screen, run against the AppTest backend stub. They
 * cover the config sync that must finish before the home screen loads, tile rendering and
 * navigation, reloads and pull-to-refresh, error flash messages with retry, push-notification
 * consent prompts, the Bluetooth prompt for beacon regions, and the conversations menu item with
 * its unread badge. data seeds one club whose home screen lists modules 7, 8 and 9, plus one news
 * article. Tests change backend lists or the Config singleton mid-run to alter what the next sync
 * or reload returns. The main looper is advanced by hand, while waitFor covers background work,
 * and start must run before any helper that reads activity.
 */
package com.albelix.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.AppTest;
import com.albelix.backend.Backend;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.Preferences;
import com.albelix.news.NewsListViewActivity;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BluetoothUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFResponseFactory;

import com.nex3z.notificationbadge.NotificationBadge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class HomeTest extends AppTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Override
    protected JSONObject data() throws Exception {
        // configTTL 3600 keeps the synced config unexpired, so a plain reload does not sync again;
        // tests that need a second /config call use expireConfig first.
        JSONObject club = new JSONObject().put("id", "3").put("name", "Contrast Riverside")
                .put("config", new JSONObject().put("configTTL", 3600).put("style", new JSONObject().put("themeColor", "#2E7D32")))
                .put("homeScreen", new JSONObject().put("id", 11).put("layout", "GRID").put("moduleIds", new JSONArray("[7,8,9]")));
        // Module 9 (ACHIEVEMENTS) has no screen of its own, which aTileOpens relies on; the
        // article's moduleId '7' ties it to the News tile's list.
        return new JSONObject().put("clubs", new JSONArray().put(club)).put("modules", new JSONArray()
                        .put(new JSONObject("{id:7,name:'News',type:'NEWS'}"))
                        .put(new JSONObject("{id:8,name:'Website',type:'WEB_VIEW',webViewUrl:'http://club.test/'}"))
                        .put(new JSONObject("{id:9,name:'Achievements',type:'ACHIEVEMENTS'}")))
                .put("news", new JSONArray().put(new JSONObject("{id:'42',moduleId:'7',title:'Pool reopens',body:'<p>x</p>'}")));
    }

    private JSONObject clubConfig() {
        // Returns the live object held by the backend stub, so a put made before start changes
        // what the first /config sync hands to the app.
        return backend.list("clubs").optJSONObject(0).optJSONObject("config");
    }

    /** Opens the app as the launcher does and lets the home screen's delay pass. */
    private MainActivity start() throws Exception {
        // setup drives the activity through create, start and resume; pass(1) then runs
        // main-looper tasks posted with up to a one-second delay.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pass(1);
        return activity;
    }

    /** The stored config outlived its time to live. */
    private void expireConfig() throws Exception {
        // With configTTL 0 Config treats the stored config as expired, so the next reloadPage
        // syncs /config again; the beacon and messages tests count on that second sync.
        Config.getInstance().setServerConfig(Config.getInstance().getServerConfig().put("configTTL", 0));
    }

    private void pass(int seconds) {
        // Advances the paused main looper's clock and runs the tasks that fall due; work on other
        // threads is not driven by this, which is why the tests also poll with waitFor.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What a pull on the list does. */
    private void pull() throws Exception {
        // SwipeRefreshLayout has a setter but no getter for its refresh listener, so reflection
        // reads the private field and calls onRefresh, which is what a user's pull does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(homeFragment().swipeRefreshLayout)).onRefresh();
    }

    private View tile(String name) {
        ViewGroup rows = activity.findViewById(R.id.home_tiles);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by containment and ignores case; the first match is taken,
        // and an empty result throws IndexOutOfBoundsException.
        rows.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button handlers may post work to the main looper, so it is idled before the test
        // checks their effects.
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog dialogAfter(AlertDialog previous) throws Exception {
        // Waits until the most recent dialog is a different instance from previous; passing null
        // waits for the first dialog of the test.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private HomeFragment homeFragment() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * home_tiles holds row groups of TextView tiles; walking rows and then their children gives
     * the names in display order, e.g. three modules in two rows in the first test.
     */
    private List<String> tiles() {
        List<String> names = new ArrayList<>();
        ViewGroup rows = activity.findViewById(R.id.home_tiles);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int t = 0; t < row.getChildCount(); t++) {
                names.add(((TextView) row.getChildAt(t)).getText().toString());
            }
        }
        return names;
    }

    private List<String> requests(String path) {
        // Recorded requests are strings holding method, path and query, so containment picks out
        // calls to one endpoint in the order they were made.
        return backend.requests.stream().filter(r -> r.contains(path)).collect(Collectors.toList());
    }

    private void waitForTiles() throws Exception {
        // Both conditions are needed: during a reload the old tiles stay visible while the
        // progress wheel shows, so non-empty tiles alone could match a stale screen.
        waitFor("tiles", () -> !tiles().isEmpty() && !activity.isProgressWheelShown());
    }

    private FlashMessage flash() {
        return activity.findViewById(R.id.flash_message);
    }

    @Test
    public void firstStartSyncsTheConfigThenShowsTheClubHomeScreenAndLogsIt() throws Exception {
        start();
        waitForTiles();
        assertEquals(List.of("News", "Website", "Achievements"), tiles());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.home_tiles)).getChildCount());
        assertEquals("Contrast Riverside", activity.getSupportActionBar().getTitle());
        // The first /config request must come before the first /home/screen request.
        assertTrue(backend.requests.indexOf(requests("/config").get(0)) < backend.requests.indexOf(requests("/home/screen").get(0)));
        // The query must carry the numeric w and h dimensions and forceRefresh=false, in that
        // order.
        assertTrue(requests("/home/screen").get(0).matches(".*w=\\d+.*h=\\d+.*forceRefresh=false.*"));
        assertFalse(Config.getInstance().didExpireConfig());

        waitFor("success event", () -> backend.events("HOME_SCREEN_API_SUCCESS").size() == 1);
        // The success event records the id 11 seeded in data; a further reload logs a second
        // success event but APP_OPEN stays at one.
        assertEquals(11, backend.events("HOME_SCREEN_API_SUCCESS").get(0).getJSONObject("body").getInt("homeScreenId"));
        homeFragment().reloadPage();
        waitFor("second load", () -> backend.events("HOME_SCREEN_API_SUCCESS").size() == 2);
        assertEquals(1, backend.logs.stream().filter(l -> "APP_OPEN".equals(l.optString("eventType"))).count());
    }

    @Test
    public void aTileOpensItsModuleScreenAndOneWithoutAScreenNothing() throws Exception {
        start();
        waitForTiles();
        tile("News").performClick();
        // getNextStartedActivity removes the intent from the queue; building NewsListViewActivity
        // from it checks that the intent carries module 7, so its list loads the single seeded
        // article.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListViewActivity.class.getName(), next.getComponent().getClassName());
        NewsListViewActivity news = Robolectric.buildActivity(NewsListViewActivity.class, next).setup().get();
        RecyclerView list = news.findViewById(R.id.recycler_view);
        waitFor("articles", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("News", news.getSupportActionBar().getTitle());

        tile("Achievements").performClick();
        // Achievements has no screen, so its click starts nothing and the queue stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshForcesAFreshHomeScreenAndReopeningReloadsOnce() throws Exception {
        start();
        waitForTiles();
        // After renaming module 7 on the server, a plain reload still shows "News", while a pull
        // sent with forceRefresh=true brings "Club news".
        backend.find("modules", "id", "7").put("name", "Club news");
        homeFragment().reloadPage();
        // The refresh spinner is on right after reloadPage, before the answer arrives, and is off
        // once it is handled.
        assertTrue(homeFragment().swipeRefreshLayout.isRefreshing());
        waitFor("reload", () -> requests("/home/screen").size() == 2 && !homeFragment().swipeRefreshLayout.isRefreshing());
        assertEquals("News", tiles().get(0));
        pull();
        waitFor("fresh tiles", () -> tiles().get(0).equals("Club news"));
        assertTrue(requests("/home/screen").get(2).contains("forceRefresh=true"));

        // Restarting and resuming must trigger exactly one further load, the fourth, with
        // forceRefresh=false; pass(2) and the sleep give any duplicate load time to show up before
        // the count is checked.
        controller.pause().stop().restart().resume();
        pass(1);
        waitFor("re-open load", () -> requests("/home/screen").size() == 4);
        pass(2);
        Thread.sleep(300);
        assertEquals(4, requests("/home/screen").size());
        assertTrue(requests("/home/screen").get(3).contains("forceRefresh=false"));
    }

    @Test
    public void aFailedSyncShowsRetryWithoutAClubAndFallsBackToTheStoredConfigWithOne() throws Exception {
        // With /config failing there is no club, so the flash shows the server's title with a
        // retry button and no home-screen request is made.
        backend.route("/config", (b, request) -> Backend.Reply.error(503, 1004, "Server busy", "Try again soon"));
        start();
        waitFor("flash", () -> flash().getVisibility() == View.VISIBLE);
        assertEquals("Server busy", text(flash(), R.id.flash_message_title));
        assertEquals(app.getString(R.string.re_try), text(flash(), R.id.flash_message_button));
        assertTrue(requests("/home/screen").isEmpty());

        // Giving Config an active club before the retry lets the second failing sync fall back to
        // the stored config, so tiles load, the title becomes this club's name, and the config
        // counts as unexpired.
        Config.getInstance().setActiveClub(new Club(new JSONObject().put("id", "3").put("name", "Riverside")));
        flash().findViewById(R.id.flash_message_button).performClick();
        waitForTiles();
        assertEquals(2, requests("/config").size());
        assertFalse(Config.getInstance().didExpireConfig());
        assertEquals("Riverside", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void homeApiErrorsShowTheirTextsWithRetryAndAreLogged() throws Exception {
        // Without a home screen for the club the server answers error id 5, which shows the server
        // title with the localized subtitle and is logged in the failure event's api errorCode.
        backend.list("clubs").optJSONObject(0).remove("homeScreen");
        start();
        waitFor("flash", () -> flash().getVisibility() == View.VISIBLE);
        assertEquals("No home screen", text(flash(), R.id.flash_message_title));
        assertEquals(app.getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED), text(flash(), R.id.flash_message_subtitle));
        assertEquals(app.getString(R.string.re_try), text(flash(), R.id.flash_message_button));
        waitFor("failure event", () -> backend.events("HOME_SCREEN_API_FAILURE").size() == 1);
        assertEquals(5, backend.events("HOME_SCREEN_API_FAILURE").get(0).getJSONObject("api").getInt("errorCode"));

        // The retry now fails at connection level, which swaps the button text to the refresh
        // label; the wait checks text as well as visibility because the flash is still visible
        // from the earlier error.
        Preferences.setActiveHost(app, "http://127.0.0.1:1");
        flash().findViewById(R.id.flash_message_button).performClick();
        String refresh = app.getString(R.string.HOME_ERR_VIEW_BTN_REFRESH);
        waitFor("network error", () -> text(flash(), R.id.flash_message_button).equals(refresh) && flash().getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.gs_activity_list_network_error_title), text(flash(), R.id.flash_message_title));
    }

    @Test
    public void homeContentResponseGivesErrorIdsThreeToSixTheirLocalizedSummary() throws Exception {
        // Each pair holds an errorId and the string resource expected as its summary; ids 3, 4 and
        // 6 are checked, then an ERROR without an id (null summary) and an OK status.
        int[][] cases = {{3, R.string.HOME_ERRMSG_CLUB_NOT_FOUND}, {4, R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE}, {6, R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE}};
        for (int[] c : cases) {
            // A fresh response per case makes getError reflect only the status just parsed.
            HomeContentResponse response = new HomeContentResponse(null);
            assertEquals(MFResponseFactory.TYPE_SERVER_ERROR, response.getResponseType(new JSONObject().put("responseStatus", "ERROR").put("errorId", c[0])));
            assertEquals(app.getString(c[1]), response.getError().getErrorSummary());
        }
        HomeContentResponse response = new HomeContentResponse(null);
        assertEquals(MFResponseFactory.TYPE_SERVER_ERROR, response.getResponseType(new JSONObject().put("responseStatus", "ERROR")));
        assertNull(response.getError().getErrorSummary());
        assertEquals(MFResponseFactory.TYPE_SUCCESS, response.getResponseType(new JSONObject().put("responseStatus", "OK")));
    }

    @Test
    public void offlineWithTilesLoadedShowsTheSnackbarAndKeepsTheTiles() throws Exception {
        start();
        waitForTiles();
        // A null active network reads as offline: the pull shows the no-network snackbar, stops
        // the spinner, keeps all three tiles and sends no second home-screen request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull();
        shadowOf(getMainLooper()).idle();
        ArrayList<View> shown = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.home_screen_no_network_toast_message), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        assertFalse(homeFragment().swipeRefreshLayout.isRefreshing());
        assertEquals(3, tiles().size());
        assertEquals(1, requests("/home/screen").size());
    }

    @Test
    public void consentPromptChoicesStoreTheirFlagsAndAreSent() throws Exception {
        // Enabling push notifications in the club config makes the consent prompt appear after the
        // first load.
        clubConfig().put("pushNotificationEnabled", true);
        start();
        AlertDialog prompt = dialogAfter(null);
        assertEquals(app.getString(R.string.push_notification_disabled_user_message), shadowOf(prompt).getMessage());
        // The neutral choice posts one consent with consentGiven false and leaves the local
        // consent flag false, so the prompt returns on the next reload.
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        JSONArray consents = backend.list("userConsents");
        waitFor("later", () -> consents.length() == 1);
        assertFalse(consents.getJSONObject(0).getBoolean("consentGiven"));
        assertFalse(Config.getInstance().isNotificationUserConsentGiven());

        homeFragment().reloadPage();
        prompt = dialogAfter(prompt);
        // The negative choice posts consentGiven true with notificationConsent false and clears
        // getAppOpenByInstall; after it, the third reload shows no new prompt, so the latest
        // dialog stays the same.
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        waitFor("no", () -> consents.length() == 2);
        assertTrue(consents.getJSONObject(1).getBoolean("consentGiven"));
        assertFalse(consents.getJSONObject(1).getBoolean("notificationConsent"));
        assertFalse(Config.getInstance().getAppOpenByInstall());

        homeFragment().reloadPage();
        waitFor("reload", () -> requests("/home/screen").size() == 3);
        assertTrue(prompt == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void acceptingWhileNotificationsAreOffLeadsToTheirSettings() throws Exception {
        clubConfig().put("pushNotificationEnabled", true);
        // With notifications off at system level, accepting posts notificationConsent true with
        // notificationsEnabled false, then a settings dialog follows.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start();
        AlertDialog prompt = dialogAfter(null);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        JSONArray consents = backend.list("userConsents");
        waitFor("yes", () -> consents.length() == 1);
        assertTrue(consents.getJSONObject(0).getBoolean("notificationConsent"));
        assertFalse(consents.getJSONObject(0).getBoolean("notificationsEnabled"));

        AlertDialog settings = dialogAfter(prompt);
        assertEquals(app.getString(R.string.push_notification_enable_settings_message), shadowOf(settings).getMessage());
        homeFragment().reloadPage();
        // The settings dialog returns on every reload while notifications stay off; its positive
        // button opens the app's notification settings for this package.
        settings = dialogAfter(settings);
        assertEquals(app.getString(R.string.push_notification_enable_settings_message), shadowOf(settings).getMessage());
        click(settings, DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", next.getAction());
        assertEquals(app.getPackageName(), next.getStringExtra("android.provider.extra.APP_PACKAGE"));

        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        pass(1);
    }

    @Test
    public void beaconRegionsWithBluetoothOffAskOnceToEnableItAndAreMonitored() throws Exception {
        // One beacon region in the club config makes the app look at Bluetooth after the sync;
        // with the adapter off it asks to enable it.
        clubConfig().put("beaconRegions", new JSONArray().put(new JSONObject()
                .put("id", "entrance").put("uuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e").put("major", 1)));
        BluetoothAdapter adapter = BluetoothUtils.getAdapter();
        shadowOf(adapter).setEnabled(false);
        start();
        AlertDialog ask = dialogAfter(null);
        assertEquals(app.getString(R.string.enable_bluetooth_dialog_title), shadowOf(ask).getTitle());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // The enable request is started from the application context, so it is read from the app's
        // shadow, not the activity's.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        // The STATE_ON broadcast starts an LE scan, and the single configured region yields one
        // scan filter.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().size());

        // With Bluetooth off again and a second sync forced, no new ask dialog appears, so the
        // prompt is shown only once.
        shadowOf(adapter).setEnabled(false);
        expireConfig();
        homeFragment().reloadPage();
        waitFor("second sync", () -> requests("/config").size() == 2 && requests("/home/screen").size() == 2);
        assertTrue(ask == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void messagesItemFollowsTheFlagShowsTheUnreadTotalAndOpensTheConversations() throws Exception {
        // The current user's member id matches the seeded userConversations entry, whose unread
        // count of 150 is above the badge's 99+ cap.
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m9")));
        backend.list("conversations").put(new JSONObject("{id:'c1',name:'Front desk'}"));
        backend.list("userConversations").put(new JSONObject("{conversationId:'c1',userId:'m9',unreadCount:150}"));
        start();
        waitForTiles();
        // personalCommEnabled is unset in the first config, so the messages item starts hidden;
        // turning it on needs an expired config and a reload.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.conversation_action_button).isVisible());

        clubConfig().put("personalCommEnabled", true);
        expireConfig();
        homeFragment().reloadPage();
        waitFor("messages item", () -> requests("/home/screen").size() == 2 && !homeFragment().swipeRefreshLayout.isRefreshing()
                && shadowOf(activity).getOptionsMenu().findItem(R.id.conversation_action_button).isVisible());
        View item = shadowOf(activity).getOptionsMenu().findItem(R.id.conversation_action_button).getActionView();
        NotificationBadge badge = item.findViewById(R.id.message_badge);
        View shown = badge.findViewById(com.nex3z.notificationbadge.R.id.fl_container);
        waitFor("99+", () -> "99+".equals(badge.getTextView().getText().toString()) && shown.getVisibility() == View.VISIBLE);

        // Dropping the server count to 0 and refreshing the provider hides the badge container
        // after the main looper runs.
        backend.find("userConversations", "conversationId", "c1").put("unreadCount", 0);
        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
        waitFor("read", () -> AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount == 0);
        pass(1);
        assertEquals(View.INVISIBLE, shown.getVisibility());
        item.performClick();
        assertEquals(ConversationsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<Throwable> unhandled = new ArrayList<>();
        // The handler collects errors RxJava could not deliver; an empty list shows that the
        // subscriber to totalUnreadCount handles onError itself. Resetting before the assertion
        // keeps the handler from leaking into later tests.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        AppSyncConversationMessageProvider.getInstance().totalUnreadCount.onError(new IllegalStateException("stream failed"));
        RxJavaPlugins.reset();
        assertTrue(unhandled.isEmpty());
    }
}
