package com.albelix.mfClass;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.mfClass.api.MFBookingRequest;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.MFBookingModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the booking screens: the booking module, the basket (its count on the cart item and
 * its screen), the session details of their events, and grant actions in booking replies.
 */
public class MFBookingsBaseActivity extends BaseActivity {

    /** The program whose basket the cart item opens. */
    protected String programId;
    private int cartCount;
    private JSONObject bookingInfo;

    /** The booking module the screen was opened with, or null. */
    public MFBookingModule getMFModule() {
        return getModule() instanceof MFBookingModule ? (MFBookingModule) getModule() : null;
    }

    /** Asks the server how many sessions the member has in the basket; the cart item shows it. */
    public void fetchCartCount() {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        SLApiClient request = new SLApiClient("/cart/count", new SLApiClient.ResultListener<JSONObject>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cartCount = response.optInt("count");
                        invalidateOptionsMenu();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                Log.w("MFBookingsBaseActivity", "cart count: " + error.getDescription());
            }
        });
        request.addQueryParam("userId", user == null ? "" : user.getMemberId());
        request.fire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getMFModule() != null && getMFModule().getIsShowBasket()) {
            fetchCartCount();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cart = menu.findItem(R.id.cart);
        if (cart != null) {
            cart.setTitle(getString(R.string.mf_cart_count, cartCount));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cart) {
            didClickCartIcon();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void didClickCartIcon() {
        Intent intent = new Intent(this, MFCartListActivity.class);
        intent.putExtra("programId", programId);
        startActivityForResult(intent, 27);
    }

    /**
     * Adds the session to the event: its id, title, activity, site and start, whether it was
     * opened from an event type, and the booking that addBookingInfo noted.
     */
    public void addDetail(MFScheduleItem item, KinesisEventLog event, Boolean isFromEventType, JSONObject extra) {
        event.addBodyParam("sessionId", item.getId());
        event.addBodyParam("sessionName", item.getTitle());
        event.addBodyParam("activityId", item.getActivityId());
        event.addBodyParam("siteName", item.getSite() == null ? null : item.getSite().getName());
        event.addBodyParam("startTime", item.getStartTime() == null ? null : item.getStartTime().getTime());
        event.addBodyParam("isFromEventType", isFromEventType);
        if (bookingInfo != null) {
            event.addBodyParam("booking", bookingInfo);
            bookingInfo = null;
        }
        if (extra != null) {
            event.addBodyParam("extra", extra);
        }
    }

    /** Notes the member's booking of the session for the next addDetail. */
    public void addBookingInfo(MFScheduleItem item) {
        bookingInfo = new JSONObject();
        try {
            bookingInfo.put("bookingStatus", String.valueOf(item.getBookingStatus())).put("bookingId", item.getMyBookingId());
        } catch (JSONException e) {
            bookingInfo = null;
        }
    }

    /** A booking reply carried a grant action: it takes over from the failed request. */
    public void handleForceLogout(MFBookingRequest request, MFResponseError error) {
        Log.i("MFBookingsBaseActivity", "grant action after: " + error.getTitle());
        processGrantAction(request.grantAction);
    }

    /** A grant action that says the member's session ended signs them out. */
    public void processGrantAction(LicenceResponse response) {
        if (response.forceLogout) {
            Config.getInstance().setCurrentUser(null);
        }
    }
}
