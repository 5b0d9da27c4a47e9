/*
 * Exercises the class session detail screen under Robolectric against seeded sessions. Each
 * session is built from a shared template plus buttons whose action chains drive booking,
 * cancelling, the basket, eligibility checks, spot picking, payment, live streams and admin links.
 * A signed-in user u1 is set before every test. open builds the activity from an id and an
 * optional module, keeps its controller, and waits until content is shown and the progress wheel
 * is gone. Assertions check both the screen and the test backend: stored bookings and carts, the
 * request log counted by path, and the events posted. Dialog helpers find the newest showing
 * PrettyDialog and press its buttons by label.
 */
package com.albelix.mfClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.albelix.AppTest;
import com.albelix.backend.ClassRoutes;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.gsClass.GSTopUpCreditsActivity;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.SSOActivityWebView;
import com.albelix.trainer.CockpitWebViewActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFFavourite;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.albelix.views.PrettyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import io.realm.Realm;

public class ClassDetailTest extends AppTest {

    /**
     * Builds a session button. when lists the booking states in which it shows, split on commas,
     * and actions lists the chain steps in order. Colours are hex without a leading #; the first
     * test expects 2E7D32 as the background and FFFFFF as white text.
     */
    private static JSONObject button(String name, String action, String when, String... actions) throws Exception {
        return new JSONObject().put("buttonName", name).put("action", action).put("when", new JSONArray(when.split(",")))
                .put("actions", new JSONArray(actions)).put("buttonBgColor", "2E7D32").put("buttonBorderColor", "1B5E20")
                .put("buttonTextColor", "FFFFFF").put("eventName", "ScheduleBooking");
    }

    /**
     * Shared session template. Capacity 10 drives the spots-left text, the 07:00 UTC start is
     * shown in the site's Europe/Berlin zone, and the 45-minute duration sets the end time. The
     * type id t-<id> and activity id a-<id> appear later in favourite storage and events.
     */
    private static JSONObject session(String id, String title, JSONObject... buttons) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("capacity", 10).put("programId", "p1")
                .put("startTime", "2026-05-04T07:00:00.000Z").put("duration", 45).put("activityId", "a-" + id)
                .put("site", new JSONObject().put("id", "3").put("name", "City Club").put("timeZone", "Europe/Berlin"))
                .put("type", new JSONObject().put("id", "t-" + id)).put("isShowShare", true).put("isShowAddToCal", true)
                .put("isShowFavourite", true).put("buttons", new JSONArray(buttons));
    }

    @Override
    protected JSONObject data() throws Exception {
        // Morning Yoga: BOOK asks for confirmation first. CANCEL shows only while the session is
        // booked, and it reports success with a toast under its own event name.
        JSONObject yoga = session("s1", "Morning Yoga",
                button("BOOK", "book", "NONE", "apiRequest").put("showOkButton", true).put("alertTitle", "Book?").put("alertMessage", "Book it?"),
                button("CANCEL", "cancel", "BOOKED", "apiRequest").put("clientSuccessAction", "ShowToast").put("eventName", "ScheduleCancel"))
                .put("secondaryName", "Flow").put("description", "<p>Breathe <b>deeply</b></p>").put("resourceName", "Studio 2")
                .put("categories", new JSONArray().put(new JSONObject().put("name", "Mind & Body")))
                .put("leader", new JSONObject().put("name", "Anna")).put("levels", new JSONObject().put("name", "Beginner"))
                .put("imageURL", "http://127.0.0.1:1/yoga.png");
        JSONArray spots = new JSONArray().put(new JSONObject().put("spotId", "1").put("label", "Bike 1"))
                .put(new JSONObject().put("spotId", "2").put("label", "Bike 2"));
        // Spinning has spots, so booking goes through the spot picker. MOVE, marked withSpot,
        // shows while the session is booked and lets the member pick another spot.
        JSONObject spin = session("spin", "Spinning", button("BOOK", "book", "NONE", "apiRequest").put("showSuccessAnimation", true),
                button("WAITLIST", "waitlist", "NONE", "apiRequest"), button("CANCEL", "cancel", "BOOKED", "apiRequest"), button("MOVE", "book", "BOOKED", "apiRequest").put("withSpot", true))
                .put("spots", spots);
        // A priced session; proceedButton labels the dialog button that leads to the payment page.
        JSONObject paid = session("paid", "Pilates", button("BOOK", "book", "NONE", "apiRequest").put("showOkButton", true))
                .put("price", new JSONObject().put("price", 12.5).put("currency", "EUR")).put("proceedButton", "Purchase");
        // An eligibility step runs before the API request and needs a PREMIUM licence, which u1
        // does not hold.
        JSONObject premium = session("premium", "Boxing", button("BOOK", "book", "NONE", "eligibility", "apiRequest")
                .put("eligibility", new JSONObject().put("licence", "PREMIUM").put("contextId", "boxing")));
        // A chain of three steps: appLink opens the session named at the end of the link,
        // apiRequest adds this session to the basket, and successAction follows.
        JSONObject cart = session("cartable", "Barre", button("ADD", "addToCart", "NONE", "appLink", "apiRequest", "successAction")
                .put("linkUrl", "https://links.contrast.club/class/s1").put("successActionType", "navigation").put("title", "ADDTOCART"));
        // Live stream with an app URL, a store URL and a web fallback opened in a web view.
        // message is the text of the dialog shown when the app cannot be opened.
        JSONObject live = session("live", "Live HIIT", button("WATCH", null, "NONE", "livestream")).put("refreshDetail", true)
                .put("videoContent", new JSONObject().put("appUrlAndroid", "mfalive://stream/9").put("playStoreURL", "market://details?id=live")
                        .put("webUrl", "https://live.test/9").put("webUrlOpenType", "WEB_VIEW").put("linkLabel", "Live").put("message", "Get the app"));
        // NATIVE_PLAYER plays contentId 9 in the app's own player.
        JSONObject stream = session("stream", "Stream", button("WATCH", null, "NONE", "livestream"))
                .put("videoContent", new JSONObject().put("videoType", "MfaLive").put("webUrlOpenType", "NATIVE_PLAYER").put("contentId", "9"));
        JSONObject cancelled = session("off", "Zumba").put("eventStatus", "CANCELLED").put("statusName", "Cancelled").put("statusDesc", "Trainer ill");
        // A changed session; the text in originals is what the status line shows.
        JSONObject changed = session("moved", "Core").put("eventStatus", "CHANGED").put("statusDesc", "null").put("originals", new JSONArray().put("Leader: Ben"));
        // The seeded cart entry for u1 and s1 makes the basket count start at one.
        return new JSONObject().put("sessions", new JSONArray().put(yoga).put(spin).put(paid).put(premium).put(cart).put(live)
                .put(stream).put(cancelled).put(changed))
                .put("carts", new JSONArray().put(new JSONObject().put("userId", "u1").put("sessionId", "s1").put("programId", "p1")))
                .put("payments", new JSONArray().put(new JSONObject().put("meta", "paid:u1").put("sessionId", "paid").put("userId", "u1").put("paid", true)));
    }

    @Before
    public void signIn() throws Exception {
        // Requests from the screen carry this member id, as the userId=u1 query in the first test
        // shows, and bookings and carts are matched on u1.
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "u1")));
    }

    /**
     * Controller of the latest open call, kept so a test can pause and resume that same activity.
     */
    private ActivityController<MFActivityScheduleDetail> controller;

    private MFActivityScheduleDetail open(String id, Module module) throws Exception {
        Intent intent = new Intent(app, MFActivityScheduleDetail.class).putExtra("detail_view_article_id", id);
        if (module != null) {
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        }
        controller = Robolectric.buildActivity(MFActivityScheduleDetail.class, intent).setup();
        MFActivityScheduleDetail activity = controller.get();
        // Fetching is asynchronous. The screen counts as ready once the nested content is visible
        // and no progress wheel shows.
        waitFor("session", () -> activity.findViewById(R.id.nested_view).getVisibility() == View.VISIBLE && !activity.isProgressWheelShown());
        return activity;
    }

    private static Module bookingModule() throws Exception {
        return Module.fromJSON(new JSONObject().put("id", 5).put("type", "MF_BOOKING").put("isShowBasket", true)
                .put("favouriteFilters", new JSONObject().put("sites", new JSONArray().put("3"))));
    }

    /**
     * Finds the session button whose text equals name in the button row and fails the test if none
     * matches. Every child is cast to Button.
     */
    private Button button(Activity activity, String name) {
        ViewGroup buttons = activity.findViewById(R.id.linear);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (name.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                return (Button) buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + name);
    }

    /**
     * Reads the label inside an info group such as location or duration.
     */
    private String row(Activity activity, int group) {
        return ((TextView) activity.findViewById(group).findViewById(R.id.label)).getText().toString();
    }

    private PrettyDialog pretty() {
        // Walks from the newest dialog back, so an older dialog still listed as shown cannot win.
        // Only a PrettyDialog that is showing counts.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof PrettyDialog && dialog.isShowing()) {
                return (PrettyDialog) dialog;
            }
        }
        return null;
    }

    private void waitForDialog(String title) throws InterruptedException {
        // Matches on the title because several dialogs can follow one another, such as the
        // confirmation and then the result.
        waitFor("dialog " + title, () -> pretty() != null && title.equals(((TextView) pretty().findViewById(R.id.pdlg_title)).getText().toString()));
    }

    private void press(String label) {
        ViewGroup buttons = pretty().findViewById(R.id.pdlg_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                // Idles the main looper so the button's handler, and anything it posts, runs
                // before the next check.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + label);
    }

    private JSONObject booking(String session) {
        // Locks the backend store object so this read does not interleave with other code that
        // locks it while requests are served.
        synchronized (backend.store) {
            return backend.find("bookings", "sessionId", session);
        }
    }

    private long requests(String path) {
        // Counts logged requests that contain path as a substring, so a path also counts longer
        // paths that begin with it.
        return backend.requests.stream().filter(r -> r.contains(path)).count();
    }

    @Test
    public void showsASessionOpenedByIdFetchingItOnce() throws Exception {
        MFActivityScheduleDetail activity = open("s1", null);
        assertEquals("Morning Yoga", text(activity, R.id.mf_schedule_details_title));
        assertEquals("Flow", text(activity, R.id.mf_schedule_Detail_item_secondary_name));
        // The HTML description is rendered as text, so the tags disappear, and surrounding
        // whitespace is trimmed before comparing.
        assertEquals("Breathe deeply", text(activity, R.id.description_view).trim());
        assertEquals("Studio 2, City Club", row(activity, R.id.group_location));
        assertEquals("45 min", row(activity, R.id.group_duration));
        assertEquals("Mind & Body", row(activity, R.id.group_category));
        assertEquals("Anna", row(activity, R.id.group_trainer));
        assertEquals("Beginner", row(activity, R.id.group_levels));
        // 07:00 UTC is 09:00 in Europe/Berlin summer time, and 45 minutes later gives 09:45.
        assertEquals("4 May 2026, 09:00 – 09:45", text(activity, R.id.date_and_time_view));
        assertEquals("Monday", text(activity, R.id.day_view));
        // With no booking, the full capacity of 10 remains.
        assertEquals("10 of 10 spots left", text(activity, R.id.availability_view));
        assertEquals(View.GONE, activity.findViewById(R.id.status_wrapper).getVisibility());
        Button book = button(activity, "BOOK");
        assertEquals(Color.WHITE, book.getCurrentTextColor());
        assertEquals(Color.parseColor("#2E7D32"), ((GradientDrawable) book.getBackground()).getColor().getDefaultColor());
        waitFor("open event", () -> backend.events("MF_SCHEDULE_DETAIL_SUCCESS").size() == 1);
        // The sleep and idle give a duplicate fetch or event time to appear, so the counts below
        // prove the session was fetched, and the open event posted, exactly once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests("/sl/schedule/item/s1"));
        assertEquals(1, backend.events("MF_SCHEDULE_DETAIL_SUCCESS").size());
        assertTrue(backend.requests.contains("GET /sl/schedule/item/s1?userId=u1"));
    }

    @Test
    public void showsTheMembersBookingAndAChangedOrCancelledSession() throws Exception {
        // A BOOKED booking for u1 shows the status and takes one spot, leaving 9 of 10. It also
        // swaps BOOK for CANCEL, whose when is BOOKED.
        backend.list("bookings").put(new JSONObject().put("bookingId", "b9").put("sessionId", "s1").put("userId", "u1").put("status", "BOOKED"));
        MFActivityScheduleDetail booked = open("s1", null);
        assertEquals(View.VISIBLE, booked.findViewById(R.id.status_wrapper).getVisibility());
        assertEquals("Booked", text(booked, R.id.status));
        assertEquals("9 of 10 spots left", text(booked, R.id.availability_view));
        button(booked, "CANCEL");

        // CHANGED shows the change icon and the originals text. CANCELLED shows statusName and
        // statusDesc without the icon.
        MFActivityScheduleDetail changed = open("moved", null);
        assertEquals(View.VISIBLE, changed.findViewById(R.id.event_status_wrapper).getVisibility());
        assertEquals(View.VISIBLE, changed.findViewById(R.id.changeLabelIcon).getVisibility());
        assertEquals("Leader: Ben", text(changed, R.id.event_status));
        assertEquals("Changed", text(changed, R.id.mf_schedule_detail_item_booking_status));

        MFActivityScheduleDetail cancelled = open("off", null);
        assertEquals("Cancelled", text(cancelled, R.id.event_status));
        assertEquals("Trainer ill", text(cancelled, R.id.event_status_desc));
        assertEquals(View.GONE, cancelled.findViewById(R.id.changeLabelIcon).getVisibility());
    }

    @Test
    public void aFetchErrorShowsTheFlashMessageAndRetryFetchesAgain() throws Exception {
        // Built directly rather than through open, because an unknown id never makes the content
        // visible.
        ActivityController<MFActivityScheduleDetail> failed = Robolectric.buildActivity(MFActivityScheduleDetail.class,
                new Intent(app, MFActivityScheduleDetail.class).putExtra("detail_view_article_id", "nope")).setup();
        MFActivityScheduleDetail activity = failed.get();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("flash message", () -> flash.getVisibility() == View.VISIBLE);
        // Pausing and resuming must leave the error message in place.
        failed.pause().resume();
        assertEquals("Not found", ((TextView) flash.findViewById(R.id.flash_message_title)).getText().toString());
        waitFor("failure event", () -> backend.events("MF_SCHEDULE_DETAIL_FAILURE").size() == 1);
        // Retry fetches again, so the item path is requested twice in total.
        flash.findViewById(R.id.flash_message_button).performClick();
        waitFor("second fetch", () -> requests("/sl/schedule/item/nope") == 2);
    }

    @Test
    public void bookingThroughItsButtonsChangesTheStateOnServerAndScreen() throws Exception {
        MFActivityScheduleDetail activity = open("s1", null);
        button(activity, "BOOK").performClick();
        waitForDialog("Book?");
        // Nothing is sent while the confirmation dialog is open.
        assertEquals(0, requests("/sl/schedule/action"));
        press("Yes");
        waitForDialog("Booked");
        assertEquals("You are booked for Morning Yoga.", ((TextView) pretty().findViewById(R.id.pdlg_message)).getText().toString());
        assertEquals("BOOKED", booking("s1").getString("status"));
        // The screen sets NEED_TO_UPDATE as its result, so the caller can tell the booking
        // changed.
        assertEquals(MFActivityScheduleDetail.NEED_TO_UPDATE, shadowOf(activity).getResultCode());
        waitFor("success event", () -> backend.events("ScheduleBookingSuccess").size() == 1);
        // A successful booking also records, in the app_rating preferences, which event the rating
        // prompt follows.
        assertEquals("AFTER_SUCCESSFULL_BOOKING", app.getSharedPreferences("app_rating", 0).getString("askedAfter", null));
        press("Ok");
        waitFor("booked state", () -> !activity.isProgressWheelShown() && "Booked".equals(text(activity, R.id.status)));

        // CANCEL's clientSuccessAction ShowToast replaces the result dialog with a toast, and the
        // row falls back to BOOK alone.
        button(activity, "CANCEL").performClick();
        waitFor("cancel toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Your booking for Morning Yoga is cancelled.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        assertNull(booking("s1"));
        waitFor("button BOOK again", () -> !activity.isProgressWheelShown() && ((ViewGroup) activity.findViewById(R.id.linear)).getChildCount() == 1
                && "BOOK".equals(((Button) ((ViewGroup) activity.findViewById(R.id.linear)).getChildAt(0)).getText().toString()));
        waitFor("cancel event", () -> backend.events("ScheduleCancelSuccess").size() == 1);
    }

    @Test
    public void aRefusedActionShowsItsErrorAndOkReloads() throws Exception {
        // Capacity 0 makes the backend refuse the booking with Class full. Ok on the error dialog
        // then reloads the session.
        backend.store.getJSONArray("sessions").getJSONObject(0).put("capacity", 0);
        MFActivityScheduleDetail activity = open("s1", null);
        button(activity, "BOOK").performClick();
        press("Yes");
        waitForDialog("Class full");
        waitFor("failure event", () -> backend.events("ScheduleBookingfailure").size() == 1);
        assertNull(booking("s1"));
        press("Ok");
        waitFor("reload", () -> requests("/sl/schedule/item/s1") == 2);
    }

    @Test
    public void aChainRunsItsStepsInOrderAndTheBasketFollows() throws Exception {
        MFActivityScheduleDetail activity = open("cartable", bookingModule());
        // Starts at one from the seeded cart entry; adding cartable raises it to two.
        waitFor("basket count on open", () -> "Basket (1)".equals(activity.mf_cart_icon.getTitle().toString()));
        button(activity, "ADD").performClick();
        // appLink runs first and opens the detail for s1, the id at the end of the link.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(MFActivityScheduleDetail.class.getName(), link.getComponent().getClassName());
        assertEquals("s1", link.getStringExtra("detail_view_article_id"));
        waitFor("basket count", () -> "Basket (2)".equals(activity.mf_cart_icon.getTitle().toString()));
        assertEquals("cartable", backend.list("carts").getJSONObject(1).getString("sessionId"));

        shadowOf(activity).clickMenuItem(R.id.cart);
        Intent basket = shadowOf(activity).getNextStartedActivity();
        assertEquals("p1", basket.getStringExtra("programId"));
        // The basket list is built from the intent the menu started, with programId p1 shared by
        // both basket entries.
        MFCartListActivity list = Robolectric.buildActivity(MFCartListActivity.class, basket).setup().get();
        waitFor("basket rows", () -> list.list.getChildCount() == 2);
        assertEquals("Barre", ((TextView) list.list.getChildAt(1)).getText().toString());
    }

    @Test
    public void eligibilityRefusalStopsTheChainAndSaysWhy() throws Exception {
        MFActivityScheduleDetail activity = open("premium", null);
        button(activity, "BOOK").performClick();
        waitForDialog("Not eligible");
        assertEquals("Your membership does not include PREMIUM.", ((TextView) pretty().findViewById(R.id.pdlg_message)).getText().toString());
        press("Ok");
        // The wheel is hidden again, and after a pause for any late request, no action has been
        // posted.
        assertFalse(activity.isProgressWheelShown());
        Thread.sleep(200);
        assertEquals(0, requests("/sl/schedule/action"));
        assertNull(booking("premium"));
    }

    private Intent pickSpot(MFActivityScheduleDetail activity, String label) {
        // Builds SpotBookingActivity from the started intent, clicks the button whose text
        // matches, and returns the picker's result to the detail screen. Child 0 of the row group
        // is skipped, and the picker must be finishing after the click.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotBookingActivity.class.getName(), picker.getComponent().getClassName());
        SpotBookingActivity spots = Robolectric.buildActivity(SpotBookingActivity.class, picker).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) spots.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (label.equals(((Button) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        assertTrue(spots.isFinishing());
        // The result is handed back by hand, because no real activity stack runs.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(spots).getResultIntent());
        return picker;
    }

    @Test
    public void aSpotAnswerOpensThePickerAndTheChosenSpotIsBookedOrChanged() throws Exception {
        MFActivityScheduleDetail activity = open("spin", null);
        button(activity, "BOOK").performClick();
        // The picker is started asynchronously after the click, so the test waits for the intent
        // before consuming it.
        waitFor("spot picker", () -> shadowOf(activity).peekNextStartedActivity() != null);
        pickSpot(activity, "Bike 2");
        waitFor("booking", () -> booking("spin") != null);
        assertEquals("2", booking("spin").getString("spotId"));
        waitFor("animation", () -> activity.findViewById(R.id.check_circle).getVisibility() == View.VISIBLE);
        assertNotNull(((com.airbnb.lottie.LottieAnimationView) activity.findViewById(R.id.check_circle)).getComposition());
        // Two seconds of looper time let the success animation end. After that the check circle
        // hides and the session reloads with the spot label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("reloaded", () -> activity.findViewById(R.id.check_circle).getVisibility() == View.GONE
                && !activity.isProgressWheelShown() && "Spot: Bike 2".equals(text(activity, R.id.spotLabel)));

        // pick_another_spot runs the move flow, and the booking's spotId changes from 2 to 1.
        activity.findViewById(R.id.pick_another_spot).performClick();
        waitFor("spot picker", () -> shadowOf(activity).peekNextStartedActivity() != null);
        pickSpot(activity, "Bike 1");
        waitFor("spot changed", () -> "1".equals(booking("spin").optString("spotId")));

        // Opened from the basket with CalledFrom.MF_CART_LIST. Here the test checks only that the
        // chosen spot appears on the screen.
        MFActivityScheduleDetail fromBasket = Robolectric.buildActivity(MFActivityScheduleDetail.class, new Intent(app, MFActivityScheduleDetail.class)
                .putExtra("detail_view_article_id", "spin").putExtra("from", MFActivityScheduleDetail.CalledFrom.MF_CART_LIST)).setup().get();
        waitFor("session", () -> !fromBasket.isProgressWheelShown() && "Spot: Bike 1".equals(text(fromBasket, R.id.spotLabel)));
        fromBasket.findViewById(R.id.pick_another_spot).performClick();
        waitFor("spot picker", () -> shadowOf(fromBasket).peekNextStartedActivity() != null);
        pickSpot(fromBasket, "Bike 2");
        waitFor("picked spot shown", () -> !fromBasket.isProgressWheelShown() && "Spot: Bike 2".equals(text(fromBasket, R.id.spotLabel)));
    }

    @Test
    public void paymentPageThenItsStatusUnpaidFailsCancelStopsPaidBooks() throws Exception {
        MFActivityScheduleDetail activity = open("paid", null);
        button(activity, "BOOK").performClick();
        waitForDialog("Payment");
        // Purchase, the proceedButton text, opens the payment page in a sign-on web view.
        press("Purchase");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSOActivityWebView.class.getName(), page.getComponent().getClassName());
        waitFor("trigger event", () -> backend.events("MF_SCHEDULE_PAYMENT_TRIGGERED").size() == 1);

        SSOActivityWebView cancelled = Robolectric.buildActivity(SSOActivityWebView.class, page).setup().get();
        // Backing out of the page must not lead to a payment status check.
        cancelled.onBackPressed();
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, shadowOf(cancelled).getResultIntent());
        Thread.sleep(200);
        assertEquals(0, requests("/sl/payment/status"));

        SSOActivityWebView paying = Robolectric.buildActivity(SSOActivityWebView.class, page).setup().get();
        android.webkit.WebView web = paying.findViewById(R.id.web_view);
        // Loading the backend's /pay/done URL is intercepted and finishes the page with type
        // COMPLETED.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.url() + "/pay/done?ref=1"));
        Intent result = shadowOf(paying).getResultIntent();
        assertEquals("COMPLETED", result.getStringExtra("type"));
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, result);
        // COMPLETED alone is not enough: while the backend reports the payment as unpaid, no
        // booking is made and the failure dialog shows.
        waitForDialog("Payment not received");
        waitFor("failure event", () -> backend.events("MF_SCHEDULE_PAYMENT_FAILURE").size() == 1);
        assertNull(booking("paid"));
        press("Ok");

        // Once the backend marks the payment as paid, the same result books the session.
        ClassRoutes.markPaid(backend, "paid", "u1");
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, result);
        waitForDialog("Payment received");
        assertEquals("BOOKED", booking("paid").getString("status"));
        press("Ok");
        waitFor("booked state", () -> "Booked".equals(text(activity, R.id.status)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price_info_view_wrapper).getVisibility());
        // 12.5 EUR is formatted with the euro sign and two decimals, as €12.50.
        assertEquals("€12.50", text(activity, R.id.actual_price));
        assertEquals("€12.50", row(activity, R.id.group_price));
    }

    @Test
    public void favouriteToggleStoresTheTypeOnTheDevice() throws Exception {
        MFActivityScheduleDetail activity = open("s1", bookingModule());
        android.widget.ToggleButton favourite = activity.findViewById(R.id.favourites_button);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        assertTrue(favourite.isChecked());
        // The favourite is stored in Realm under the session's type id t-s1 with type 2, and
        // removing it deletes that record.
        assertNotNull(Realm.getDefaultInstance().where(MFFavourite.class).equalTo("id", "t-s1").equalTo("type", 2).findFirst());
        waitFor("added event", () -> backend.events("MF_SCHEDULE_FAVOURITE_ADDED").size() == 1);
        assertEquals("a-s1", backend.events("MF_SCHEDULE_FAVOURITE_ADDED").get(0).getJSONObject("header").getString("activityId"));
        favourite.performClick();
        assertFalse(favourite.isChecked());
        assertNull(Realm.getDefaultInstance().where(MFFavourite.class).equalTo("id", "t-s1").findFirst());
        waitFor("removed event", () -> backend.events("MF_SCHEDULE_FAVOURITE_REMOVED").size() == 1);
    }

    @Test
    public void shareSendsTheServersLinkAndTheCalendarGetsTheSession() throws Exception {
        MFActivityScheduleDetail activity = open("s1", bookingModule());
        activity.findViewById(R.id.share_button).performClick();
        waitFor("chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the link plus ?module=5, taken from the module's id.
        assertEquals("Join me at Morning Yoga at City Club: https://links.contrast.club/class/s1?module=5", send.getStringExtra(Intent.EXTRA_TEXT));
        // A RESULT_OK from the chooser counts as a successful share.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        waitFor("share event", () -> backend.events("MF_SCHEDULE_SESSION_SHARE_SUCCESS").size() == 1);
        assertEquals("AFTER_SUCCESSFULL_SHARE", app.getSharedPreferences("app_rating", 0).getString("askedAfter", null));

        activity.findViewById(R.id.add_to_calendar_button).performClick();
        waitFor("calendar", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Morning Yoga", calendar.getStringExtra(CalendarContract.Events.TITLE));
        long start = calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The expected span is 45 minutes plus 60 ms: 45 × 60000 + 60 = 2,700,060.
        assertEquals(45 * 60000 + 60, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - start);
        assertEquals("City Club", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(calendar.getStringExtra(CalendarContract.Events.DESCRIPTION).endsWith("\nhttps://links.contrast.club/class/s1?module=5"));

        // With activity checks on, Robolectric refuses intents that no activity handles. The
        // calendar insert therefore fails, and an info dialog names the missing calendar.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.add_to_calendar_button).performClick();
        waitFor("no calendar event", () -> backend.events("MF_SCHEDULE_ADD_TO_CALENDAR_FAILURE").size() == 1);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.GS_SHARE_ERROR_NO_CALENDAR), shadowOf(info).getMessage().toString());
    }

    @Test
    public void liveStreamTriesTheAppThenOffersTheWebOrPlaysNatively() throws Exception {
        MFActivityScheduleDetail activity = open("live", null);
        button(activity, "WATCH").performClick();
        // The app URL is started from the application context, so it is read from the app's
        // shadow.
        Intent appIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("mfalive://stream/9", appIntent.getDataString());
        waitFor("app event", () -> backend.events("SCHEDULE_EVENT_VIDEO_OPENED").size() == 1);
        assertEquals("app", backend.events("SCHEDULE_EVENT_VIDEO_OPENED").get(0).getJSONObject("body").getString("medium"));

        // Now the app URL cannot resolve, so the install dialog shows its message. Its negative
        // button opens webUrl in the in-app web view.
        shadowOf(app).checkActivities(true);
        button(activity, "WATCH").performClick();
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get the app", shadowOf(install).getMessage().toString());
        install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        WebModule page = Parcels.unwrap(web.getParcelableExtra("Module_PARCEL_KEY"));
        assertEquals("https://live.test/9", page.getWebViewUrl());

        // videoType MfaLive with NATIVE_PLAYER goes to the video player, with contentId as the
        // stream id.
        MFActivityScheduleDetail stream = open("stream", null);
        button(stream, "WATCH").performClick();
        Intent player = shadowOf(stream).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("9", player.getStringExtra("MF_VIDEO_STREAM_ID"));
    }

    @Test
    public void trainerAdminTopUpAndAReturnAfterFiveMinutesReloads() throws Exception {
        MFActivityScheduleDetail plain = open("live", null);
        assertFalse(plain.mf_more_button.isVisible());
        // A stored trainer profile with APP_ADMIN makes the more menu visible; before it is
        // stored, the same session hides it.
        Config.getInstance().getPreferences().edit().putString("trainer", "{\"permissions\":[\"APP_ADMIN\"]}").apply();
        MFActivityScheduleDetail activity = open("live", null);
        assertTrue(activity.mf_more_button.isVisible());
        shadowOf(activity).clickMenuItem(R.id.mf_schedule_detail_more);
        Intent cockpit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CockpitWebViewActivity.class.getName(), cockpit.getComponent().getClassName());
        WebModule page = Parcels.unwrap(cockpit.getParcelableExtra("Module_PARCEL_KEY"));
        // The cockpit page is the backend's /cockpit/event/<id> for this session.
        assertEquals(backend.url() + "/cockpit/event/live", page.getWebViewUrl());

        activity.findViewById(R.id.top_up_button).performClick();
        Intent topUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(GSTopUpCreditsActivity.class.getName(), topUp.getComponent().getClassName());
        android.webkit.WebView web = Robolectric.buildActivity(GSTopUpCreditsActivity.class, topUp).setup().get().findViewById(R.id.web_view);
        assertEquals(backend.url() + "/credits/topup", shadowOf(web).getLastLoadedUrl());

        long fetches = requests("/sl/schedule/item/live");
        controller.pause();
        // Moving timeOfLeaving back by 301 makes the time away look longer than it was, so the
        // resume must trigger exactly one more fetch.
        activity.timeOfLeaving -= 301;
        controller.resume();
        waitFor("reload", () -> requests("/sl/schedule/item/live") == fetches + 1);
    }
}
