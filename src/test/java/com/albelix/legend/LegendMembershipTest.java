/*
 * Tests LegendMembershipActivity, opened with a LEGEND_MEMBERSHIP module in its intent as the home
 * tile does. data seeds one login, token t1 for member M1 and that member's contact under provider
 * P1; storeUser puts a credential, with or without a cached card, into Config before the screen
 * opens. Tests cover logging in from the flash message, a cached card with its generated Code 39
 * barcode, refreshing the card from /legend/contact, a rejected token, error messages with retry,
 * and full screen brightness while shown. The @Before method grants WRITE_SETTINGS, so only the
 * permission test runs with it denied.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.albelix.AppTest;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.utils.FlashMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LegendMembershipTest extends AppTest {

    @Override
    protected JSONObject data() throws Exception {
        return new JSONObject()
                .put("legendUsers", new JSONArray().put(new JSONObject().put("username", "ada").put("password", "secret").put("memberId", "M1")))
                .put("legendTokens", new JSONArray().put(new JSONObject().put("token", "t1").put("memberId", "M1")))
                .put("legendContacts", new JSONArray().put(contact("Gold", "1001", "ab12").put("memberId", "M1").put("providerId", "P1")));
    }

    /**
     * Builds the card JSON in the same shape the backend serves and storeUser caches, so cached
     * and fetched cards render alike.
     */
    private static JSONObject contact(String type, String memberNo, String barcode) throws Exception {
        return new JSONObject().put("firstName", "Ada").put("lastName", "Lovelace")
                .put("membership", new JSONObject().put("name", type).put("memberNo", memberNo).put("barcode", barcode));
    }

    private static void storeUser(String token, JSONObject card) throws Exception {
        AppUser user = new AppUser(new JSONObject().put("token", token));
        // A null card leaves the credential without cached metadata, so the screen has nothing to
        // show until the contact request answers.
        user.setMetaData(card == null ? null : card.toString());
        Config.getInstance().setLegendUser(user);
    }

    /** The screen as the home tile opens it. */
    private ActivityController<LegendMembershipActivity> controller(String providerId) throws Exception {
        // providerId selects the contact: P1 matches the seeded one, while P9 matches none and
        // gives the not-found answer.
        Module module = Module.fromJSON(new JSONObject().put("id", 5).put("name", "Card").put("type", "LEGEND_MEMBERSHIP")
                .put("providerId", providerId).put("bannerImage", "/media/banner.png"));
        // The activity reads its module from the parcel under this exact extra key.
        Intent intent = new Intent(app, LegendMembershipActivity.class).putExtra("Module_PARCEL_KEY", Parcels.wrap(module));
        return Robolectric.buildActivity(LegendMembershipActivity.class, intent);
    }

    private LegendMembershipActivity open(String providerId) throws Exception {
        return controller(providerId).setup().get();
    }

    private long contactRequests() {
        // Counts only card fetches; the login POST and the banner GET do not match this prefix.
        return backend.requests.stream().filter(r -> r.startsWith("GET /legend/contact")).count();
    }

    /** The user's WRITE_SETTINGS grant: the app op that Settings.System.canWrite reads. */
    private void setCanWrite(boolean granted) {
        // MODE_ERRORED makes Settings.System.canWrite return false and MODE_ALLOWED makes it
        // return true.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Before
    public void grantWriteSettings() {
        setCanWrite(true);
    }

    /**
     * The flash button opens the login dialog, which is the latest dialog once clicked; filling
     * both fields and pressing positive sends the login.
     */
    private void login(FlashMessage flash, String user, String password) {
        flash.findViewById(R.id.flash_message_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.legend_login_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.legend_login_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginFromTheMessageLoadsTheCardButNotWithAWrongPassword() throws Exception {
        LegendMembershipActivity activity = open("P1");
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertEquals(app.getString(R.string.legend_membership_card_login_info), text(activity, R.id.flash_message_title));
        assertEquals(app.getString(R.string.legend_membership_card_login), text(activity, R.id.flash_message_button));

        login(flash, "ada", "wrong");
        // After the rejected login is recorded, the sleep and the trivial waitFor give its answer
        // time to be handled; the flash stays and no credential is kept, while the right password
        // then loads the card with one contact request.
        waitFor("login answer", () -> backend.requests.contains("POST /legend/login"));
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals(View.VISIBLE, flash.getVisibility());
        assertFalse(activity.hasLegendCredential());

        login(flash, "ada", "secret");
        waitFor("card", () -> text(activity, R.id.legend_membership_username).equals("Ada Lovelace"));
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(1, contactRequests());
    }

    @Test
    public void storedCardShowsWithBarcodeAndBannerAndStaysWhenTheRefreshFails() throws Exception {
        storeUser("t1", contact("Silver", "2002", "cd-34"));
        // A legendBaseUrl on a refusing local port makes the refresh fail, so everything checked
        // next comes from the cached card; the barcode text is shown upper-cased and the number
        // carries a "No: " prefix.
        Config.getInstance().setServerConfig(new JSONObject().put("legendBaseUrl", "http://127.0.0.1:1"));
        LegendMembershipActivity activity = open("P1");
        assertEquals("Ada Lovelace", text(activity, R.id.legend_membership_username));
        assertEquals("Silver", text(activity, R.id.legend_membership_type));
        assertEquals("No: 2002", text(activity, R.id.legend_membership_number));
        assertEquals("CD-34", text(activity, R.id.legend_barcode_number));

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.legend_barcode)).getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        // The barcode bitmap is the screen width minus 150 wide and 150 high; decoding its pixels
        // with ZXing's Code39Reader must give back the upper-cased number.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - 150, w);
        assertEquals(150, bitmap.getHeight());
        int[] pixels = new int[w * 150];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, 150);
        assertEquals("CD-34", new Code39Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, 150, pixels)))).getText());
        waitFor("banner", () -> backend.requests.contains("GET /media/banner.png"));

        // The failed refresh is logged, but with a cached card no error message replaces it.
        waitFor("failure event", () -> backend.events("LEGEND_GET_CURRENT_CONTACT_FAILURE").size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.flash_message).getVisibility());
        assertEquals("Silver", text(activity, R.id.legend_membership_type));
    }

    @Test
    public void withACredentialTheCardLoadsOnceAndTheSuccessIsLogged() throws Exception {
        storeUser("t1", null);
        LegendMembershipActivity activity = open("P1");
        waitFor("card", () -> text(activity, R.id.legend_membership_username).equals("Ada Lovelace"));
        assertFalse(activity.isProgressWheelShown());
        assertEquals("No: 1001", text(activity, R.id.legend_membership_number));
        waitFor("success event", () -> backend.events("LEGEND_GET_CURRENT_CONTACT_SUCCESS").size() == 1);
        JSONObject api = backend.events("LEGEND_GET_CURRENT_CONTACT_SUCCESS").get(0).getJSONObject("api");
        // The logged api part holds the full contact URL and a duration.
        assertEquals(backend.url() + "/legend/contact/current", api.getString("url"));
        assertTrue(api.has("duration"));
        assertEquals(1, contactRequests());
    }

    @Test
    public void aRejectedTokenDropsTheCredentialAndAsksToLogIn() throws Exception {
        // The token "expired" is not among the seeded tokens, so the server rejects it with 1013;
        // the screen drops the stored user and opens the login dialog on its own.
        storeUser("expired", contact("Silver", "2002", "cd-34"));
        LegendMembershipActivity activity = open("P1");
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("login message", () -> flash.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.legend_membership_card_login_info), text(activity, R.id.flash_message_title));
        assertNull(Config.getInstance().getLegendUser());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.legend_login_user));
        waitFor("failure event", () -> backend.events("LEGEND_GET_CURRENT_CONTACT_FAILURE").size() == 1);
        assertEquals(1013, backend.events("LEGEND_GET_CURRENT_CONTACT_FAILURE").get(0).getJSONObject("api").getInt("errorCode"));
    }

    @Test
    public void withoutACardAnErrorShowsItsMessageWithRetryExceptNotFound() throws Exception {
        storeUser("t1", null);
        // With no contact for P9 the server's title and subtitle show with no retry button, while
        // a connection failure shows the default texts with retry.
        LegendMembershipActivity notFound = open("P9");
        waitFor("not found", () -> notFound.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertEquals("No membership", text(notFound, R.id.flash_message_title));
        assertEquals("No membership card at this club", text(notFound, R.id.flash_message_subtitle));
        assertEquals(View.GONE, notFound.findViewById(R.id.flash_message_button).getVisibility());

        Config.getInstance().setServerConfig(new JSONObject().put("legendBaseUrl", "http://127.0.0.1:1"));
        LegendMembershipActivity activity = open("P1");
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("network error", () -> flash.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.default_error_title), text(activity, R.id.flash_message_title));
        assertEquals(app.getString(R.string.default_network_error_message), text(activity, R.id.flash_message_subtitle));
        assertEquals(app.getString(R.string.re_try), text(activity, R.id.flash_message_button));

        // An empty server config takes legendBaseUrl away again, so the retry reaches the stub
        // backend and the card loads; the two screens together log two failure events.
        Config.getInstance().setServerConfig(new JSONObject());
        flash.findViewById(R.id.flash_message_button).performClick();
        waitFor("card", () -> text(activity, R.id.legend_membership_username).equals("Ada Lovelace"));
        waitFor("failure events", () -> backend.events("LEGEND_GET_CURRENT_CONTACT_FAILURE").size() == 2);
    }

    @Test
    public void grantedBrightnessIsFullWhileShownThenTheFirstLevelIsBack() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        String key = Settings.System.SCREEN_BRIGHTNESS;
        // 90 is the level before the screen opens; while shown the system value is 255 and the
        // window brightness 1.0, and pause restores 90 with the window at 90/255.
        Settings.System.putInt(resolver, key, 90);
        ActivityController<LegendMembershipActivity> controller = controller("P1").setup();
        assertEquals(255, Settings.System.getInt(resolver, key));
        assertEquals(1f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
        controller.pause();
        assertEquals(90, Settings.System.getInt(resolver, key));
        assertEquals(90 / 255f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // A second resume and pause still ends at 90, so the level saved first is what comes back,
        // not the 255 set while shown.
        controller.resume().pause();
        assertEquals(90, Settings.System.getInt(resolver, key));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutWriteSettingsThePermissionDialogShowsOnceAndOpensTheAppsPage() throws Exception {
        // With the grant denied, a pause and resume still leave exactly one dialog shown; its
        // positive button opens the system write-settings page for this app's package URI.
        setCanWrite(false);
        ActivityController<LegendMembershipActivity> controller = controller("P1").setup();
        controller.pause().resume();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Legend_membershipcard_brightness_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("settings page", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }
}
