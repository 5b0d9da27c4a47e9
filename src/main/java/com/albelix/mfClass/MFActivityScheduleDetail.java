/*
 * Shows one scheduled class or event and runs the action buttons the server sends with it. The
 * item either arrives as a parcel or is fetched by id through getScheduleItem, and addEvents plus
 * updateView rebuild the page from the shared scheduleItem field after every fetch. A button press
 * stores the button in selectiodButton and its index in selectedButtonTag, then
 * executeButtonActions walks that button's action chain one step per call. API steps go through
 * callAllowedAction, whose response can open the spot picker or a payment web view. Their results
 * return through onActivityResult, which restarts the chain via getScheduleItem(true) or checks
 * payment status; most outcomes log an event and set NEED_TO_UPDATE for the caller.
 */
package com.albelix.mfClass;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.devspark.robototextview.widget.RobotoButton;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.gsClass.GSTopUpCreditsActivity;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.api.GetShareUrl;
import com.albelix.mfClass.api.MFBookingRequest;
import com.albelix.mfClass.api.MFButtonActionRequest;
import com.albelix.mfClass.api.MFGetSingleItem;
import com.albelix.mfClass.api.MFPaymentStatusApi;
import com.albelix.mfClass.api.MFScheduleBookingRequest;
import com.albelix.mfClass.model.EventScheduleButtonAction;
import com.albelix.mfClass.model.MFEventScheduleButtons;
import com.albelix.mfClass.model.MFEventStatusType;
import com.albelix.mfClass.model.MFPaymentStatus;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.mfClass.model.MFSessionStatusType;
import com.albelix.mfClass.model.VideoContent;
import com.albelix.modal.AppUser;
import com.albelix.module.MFBookingModule;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.SSOActivityWebView;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.trainer.CockpitWebViewActivity;
import com.albelix.trainer.model.Trainer;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.MFFavourite;
import com.albelix.utils.Utils;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.albelix.views.PrettyDialog;
import com.albelix.views.PrettyDialogCallback;

import de.appsonair.android.utils.YesCancelDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Calls helpers inherited from MFBookingsBaseActivity, such as getMFModule, getModule,
 * getEventLogger, addDetail, the progress wheel, openAppLink, fetchCartCount and
 * handleForceLogout. It also uses the inherited fields module, programId and sourceInfo.
 */
public class MFActivityScheduleDetail extends MFBookingsBaseActivity {


    private static final String TAG = GSActivityScheduleDetails.class.getName();
    public static final String MF_DETAIL_TYPE_PARCEL_KEY = "MF_DETAIL_TYPE_PARCEL_KEY";
    /**
     * Request codes passed to startActivityForResult. onActivityResult has cases for SHARE_INTENT,
     * CALENDAR_INTENT, PAYMENT_FLOW, GUEST_BOOKING and SPOT_BOOKING, plus a literal 21. The cart
     * list is started with 27 and top-up with 116; neither has its own case.
     */
    public static final int SHARE_INTENT = 25;
    public static final int CALENDAR_INTENT = 26;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 17;
    public static final int REQUEST_DETAIL = 23;
    public static final int GUEST_BOOKING = 33;
    public static final int PAYMENT_FLOW = 44;
    /**
     * Used as a result code, not a request code. setResult sends it after bookings, payments,
     * cockpit visits and stale refreshes, so the opening screen knows to reload.
     */
    public static final int NEED_TO_UPDATE = 24;
    public static final int SPOT_BOOKING = 66;
    /**
     * JSON describing the spots, copied from the last button response that carried spot data.
     * openSpotBooking passes it to the picker as a string.
     */
    public JSONObject spotData;
    /**
     * Id read from the intent when no parcel was given. After each fetch that returns an item it
     * is replaced by that item's id, and event logging uses it as sourceId when scheduleItem has
     * no id.
     */
    private String itemId;
    /**
     * The item that drives every view on the page. It is replaced by each successful fetch, and
     * most methods read it without a null check, so they expect updateView to have found it set.
     */
    protected MFScheduleItem scheduleItem;
    private Realm mRealm;
    /**
     * isShowFavourites decides favourite visibility only when getMFModule returns null.
     * isFromEventType dims and disables the share and favourite buttons and is passed to addDetail
     * in every logged event.
     */
    public Boolean isShowFavourites = false,isFromEventType = false;
    /**
     * True when the intent carried a parcelled item. onCreate then logs the open itself and
     * refetches only if the parcel says details are available.
     */
    private boolean openWithData = false;
    MenuItem mf_live_button,mf_more_button,mf_cart_icon;
    /**
     * Set when the cockpit web view returns under GUEST_BOOKING. The next onStop then closes this
     * screen with NEED_TO_UPDATE.
     */
    public Boolean isCockpitWebViewOpened = false;
    /**
     * Which list opened this screen. It defaults to MF_CLASS_LIST when the extra is absent;
     * MF_CART_LIST hides the whole action button group.
     */
    private CalledFrom calledFrom;
    public enum CalledFrom {
        MF_CLASS_LIST, MF_MY_BOOKINGS, MF_CART_LIST
    }
    /**
     * Seconds since the epoch, taken in onPause. onResume compares it with the current time to
     * decide whether the item is stale.
     */
    public Long timeOfLeaving = 0L;
    /**
     * Index of the button whose chain is running, or -1 when none. It is reset to -1 after an API
     * step succeeds or fails with a dialog, and getScheduleItem(true) uses it to pick the same
     * position in the reloaded button list.
     */
    public int selectedButtonTag = -1;
    /**
     * Spot id and label returned by the spot picker. Every fetch sends them, and the plain success
     * branch of callAllowedAction clears them after a booking request goes through.
     */
    public String selectedSpot,selectedSpotLabel;
    private boolean isShowBasketIcon = false;

    private static final int MAIN_ACTION_BUTTON_BOOK = 1;
    private static final int MAIN_ACTION_BUTTON_SELECT_ITEM =2;
    private static final int MAIN_ACTION_BUTTON_PAY =3;
    /**
     * Set when a grant action succeeds in processGrantAction. The next view-only spot response
     * triggers one refetch and then resets the flag.
     */
    public Boolean isLoginSuccess = false;
    /**
     * The eventName of the button whose request is in flight. The result callbacks append
     * "Success" or "failure" to it to form the logged event type.
     */
    public String kinesisEventType;

    protected void refreshClass() {
        // Reloads the item by its current id without restarting any button chain.
        getScheduleItem(false);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before updateView and addEvents look up their views by id.
        setContentView(R.layout.mf_activity_schedule_detail);
        ActionBarUtils.setActionBar(this, true);
        // Clears the action bar title, leaving the item title to be shown in the page body.
        getActiveActionBar().setTitle("");
        updateActionBar();

        try {
            // A missing extra returns the default false; the try block only guards the intent read
            // itself.
            isShowFavourites = getIntent().getBooleanExtra("isShowFavourite", false);

        } catch (Exception e) {
        }

        try {
            isFromEventType = getIntent().getBooleanExtra("isFromEventTypeDetail", false);

        } catch (Exception e) {
        }

        //Intent Data
        if((scheduleItem = Parcels.unwrap(getIntent().getParcelableExtra("MFScheduleItem_PARCEL_KEY"))) == null){
            // Without a parcel, only the id is known. updateView sees the null item and starts the
            // fetch.
            itemId = getIntent().getStringExtra("detail_view_article_id");
        }else{
            // scheduleItem already holds the unwrapped parcel at this point.
            openWithData = true;
        }
        // The extra is read as a Serializable and cast to the enum. A missing extra falls back to
        // the class list, which keeps the button group visible.
        if((calledFrom = (CalledFrom) getIntent().getSerializableExtra("from")) == null){
            calledFrom = CalledFrom.MF_CLASS_LIST;
        }

        // Wires the share, calendar and favourite buttons before the first render. With no item
        // yet, it hides share and calendar until a fetch calls it again.
        addEvents();
        updateView();

        // A parcelled item with details is shown at once and then refreshed. One without details
        // is shown as passed and is not fetched here. Without a parcel, updateView fetched it by id.
        if (openWithData && scheduleItem != null && scheduleItem.isDetailsAvailable) {
            // Passing null leaves the API details off this open event; the later fetch logs a
            // second open that includes them.
            logClassDetailOpen(null);
            getScheduleItem(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule_detail, menu);
        // The three items are kept in fields; here only their visibility is set.
        mf_live_button =  menu.findItem(R.id.mf_schedule_detail_live);
        mf_more_button =  menu.findItem(R.id.mf_schedule_detail_more);
        mf_cart_icon =  menu.findItem(R.id.cart);

        // The overflow item for the cockpit admin page is shown only to a locally stored trainer
        // with app-admin permission. Without a stored trainer it stays hidden.
        Trainer trainer = Trainer.getFromLocalStore();
        MFBookingModule module = getMFModule();
        if (module !=null){
            // The basket icon follows the module's flag and stays hidden when there is no booking
            // module.
            isShowBasketIcon = module.getIsShowBasket();
        }

        boolean isTrainer = false;
        if (trainer != null) {
            isTrainer = trainer.hasAppAdminPermission();
        }

        // The live item is hidden whenever the menu is built, although selecting it would close
        // the screen.
        mf_live_button.setVisible(false);

        mf_more_button.setVisible(isTrainer);
        mf_cart_icon.setVisible(isShowBasketIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Closes the detail screen without setting a result here.
            case R.id.mf_schedule_detail_live:
                finish();
                break;
            case R.id.mf_schedule_detail_more:
                // Opens the admin page for this event in the cockpit web view.
                openCockpitAdmin();
                break;
            default:
                break;
        }

        // The base class still sees every selection, including the two handled here, so any item
        // it handles, such as the cart, keeps working.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the [EVENT_ID] token of the configured admin URL with the item id; for an id "abc",
     * every "[EVENT_ID]" becomes "abc". The page is started under GUEST_BOOKING, so its return
     * triggers a refetch and, at the next onStop, closes this screen.
     */
    private void openCockpitAdmin() {
        Config config = Config.getInstance();
        String liveStreamingUrl = config.getCockpitEventScheduleAppAdminUrl().replace("[EVENT_ID]", scheduleItem.getId());
        if (liveStreamingUrl != null) {
            Intent intent = new Intent(MFActivityScheduleDetail.this, CockpitWebViewActivity.class);
            WebModule module = new WebModule();
            module.setWebViewUrl(liveStreamingUrl);
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
            startActivityForResult(intent, GUEST_BOOKING);
        }
    }

    /*-----------------kinesis start-------------*/
    private void logClassDetailOpen(SLApiClient lastCall) {

        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType",
                             KinesisEventLog.ServerLogEventType.MF_SCHEDULE_DETAIL_SUCCESS.getValue());
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            // Item details go into the event only when the item and its id exist; otherwise only
            // the raw itemId is used as sourceId.
            addDetail(scheduleItem, event, isFromEventType, null);

        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        if (lastCall!=null) {
           event.setSLApiDetails(lastCall,true);
        }
        // The event is saved first and then submitted, one after the other.
        event.save();
        event.submit();
    }

    /*-----------------kinesis end-------------*/

    private void updateView() {

        NestedScrollView nestedView = (NestedScrollView) findViewById(R.id.nested_view);
        if (scheduleItem == null) {
            nestedView.setVisibility(View.INVISIBLE);
            // With neither a parcel nor an id there is nothing to fetch, and the content stays
            // invisible.
            if (itemId != null)
                getScheduleItem(false);
            return;
        }
        else {
            nestedView.setVisibility(View.VISIBLE);
        }

        // The field must be set before setBackgroundImage, which reads it, as does the Glide
        // callback that arrives later.
        imageView = (ImageView) findViewById(R.id.mf_schedule_details_image);
        setBackgroundImage();

        TextView titleView = (TextView) findViewById(R.id.mf_schedule_details_title);
        titleView.setText(scheduleItem.getTitle());

        // The secondary name is written only when present.
        if(scheduleItem.getSecondaryName()!=null) {
            TextView secondaryNameView = (TextView) findViewById(R.id.mf_schedule_Detail_item_secondary_name);
            secondaryNameView.setText(scheduleItem.getSecondaryName());
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_view);
        String description = scheduleItem.getDescription();
        // Descriptions are HTML and are rendered with legacy spacing. An empty or null description
        // hides the view.
        if (description != null && description.length() > 0) {
            CharSequence styledDescription = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY);
            descriptionView.setText(styledDescription);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        //Location
        List<String> locationTextList = new ArrayList<>();
        if (scheduleItem.getResourceName() != null) {
            locationTextList.add(scheduleItem.getResourceName());
        }
        if (scheduleItem.getSite() != null && scheduleItem.getSite().getName() != null) {
            locationTextList.add(scheduleItem.getSite().getName());
        }
        // A sub-site whose name is the empty string counts as absent.
        if (scheduleItem.getSubSite() != null && scheduleItem.getSubSite().getName() != null && !scheduleItem.getSubSite().getName().equals("")) {
            locationTextList.add(scheduleItem.getSubSite().getName());
        }
        String locationToDisplay = "";

        if (locationTextList.size() > 0) {
            locationToDisplay = scheduleItem.getLocationToDisplay();
            String text = "";
            if (locationTextList.size() > 1) {

                text = TextUtils.join(", \n", locationTextList);
            } else {
                text = TextUtils.join("", locationTextList);
            }

            ViewGroup location = (ViewGroup) findViewById(R.id.group_location);
            setIconAndLabelForGroup(location, R.drawable.ic_location_on_black_24dp, locationToDisplay);

        }

        //Duration
        ViewGroup duration = (ViewGroup) findViewById(R.id.group_duration);
        // A null duration text hides the duration row.
        String durationText = scheduleItem.getDurationToDisplay();
        if (durationText != null) {
            setIconAndLabelForGroup(duration, R.drawable.ic_av_timer_black_24dp, durationText);
            duration.setVisibility(View.VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }

        //Category
        ViewGroup category = (ViewGroup) findViewById(R.id.group_category);
        // Only the first category is shown. With an empty category list the row's visibility is
        // left untouched.
        if (scheduleItem.getCategories().size() > 0) {
            String categoryText = scheduleItem.getCategories().get(0).getName();
            if (categoryText != null) {
                setIconAndLabelForGroup(category, R.drawable.ic_local_offer_black_24dp, categoryText);
                category.setVisibility(View.VISIBLE);
            } else {
                category.setVisibility(View.GONE);
            }
        }

        //Trainer
        ViewGroup trainer = (ViewGroup) findViewById(R.id.group_trainer);
        // The trainer row shows the leader's name and is hidden when the item has no leader.
        if (scheduleItem.getLeader() != null) {
            setIconAndLabelForGroup(trainer, R.drawable.ic_person_black_24dp , scheduleItem.getLeader().getName());
            trainer.setVisibility(View.VISIBLE);
        } else {
            trainer.setVisibility(View.GONE);
        }
        //Levels
        ViewGroup levels = (ViewGroup) findViewById(R.id.group_levels);

        // Levels is a single object here, and its name is the label.
        if (scheduleItem.levels != null) {
            String levelName =  scheduleItem.levels.getName();
            setIconAndLabelForGroup(levels, R.drawable.ic_baseline_signal_cellular_alt_24px, levelName);
            levels.setVisibility(View.VISIBLE);
        } else {
            levels.setVisibility(View.GONE);
        }

        //Price
        ViewGroup price = (ViewGroup) findViewById(R.id.group_price);
        TextView priceDescription = (TextView) findViewById(R.id.price_description);

        if (scheduleItem.getPriceDisplay() != null) {
            setIconAndLabelForGroup(price, R.drawable.paper_money , scheduleItem.getPriceDisplay());
            priceDescription.setText(scheduleItem.getPriceDescription());
            priceDescription.setVisibility(View.GONE);
        }else {
            priceDescription.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
        }

        if (scheduleItem.getFormattedPriceText() != null) {
            setIconAndLabelForGroup(price, R.drawable.paper_money, scheduleItem.getFormattedPriceText());
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility( View.GONE );
        }

        // Every path leaves the price description hidden, even after its text has been set.
        priceDescription.setVisibility(View.GONE);


        // These sub-views read scheduleItem directly, so they run only after the null check above.
        updateHorizontalButtons();
        updateSlotInfoView();
        updateSpotInfoView();
        updatePriceInfoView();

        ViewGroup defaultStatusWrapper = findViewById(R.id.status_wrapper);
        TextView defaultBookingStatus = findViewById(R.id.mf_schedule_detail_item_booking_status);

        ViewGroup eventStatusWrapper = findViewById(R.id.event_status_wrapper);
        TextView eventStatus = findViewById(R.id.event_status);
        TextView eventStatusDesc = findViewById(R.id.event_status_desc);
        ImageView changeLabelIcon = findViewById(R.id.changeLabelIcon);
        TextView eventStatus_Label = findViewById(R.id.event_status_label);


        // The action buttons are rebuilt before the status sections on each render.
        setButtonGroup();

        // The user status box is filled only for a known booking status that has a display name,
        // is neither NONE nor UNKNOWN, and belongs to an event that is not cancelled.
        if (scheduleItem.getBookingStatus()!= MFSessionStatusType.UNKNOWN && scheduleItem.getBookingStatusDisplayName() != null &&
                scheduleItem.bookingStatus != MFSessionStatusType.NONE &&
                scheduleItem.bookingStatus != MFSessionStatusType.UNKNOWN && scheduleItem.getEventStatus() != MFEventStatusType.CANCELLED) {

            String title = "";
            String desc = "";

            if (scheduleItem.getUserStatusTitle() != null) {
                title = scheduleItem.getUserStatusTitle();
            }
            if (scheduleItem.getUserStatusMsg() != null) {
                desc = scheduleItem.getUserStatusMsg();
            }

            TextView statusLabel = findViewById(R.id.status_label);
            TextView status = findViewById(R.id.status);
            // The box hides only when both title and message are missing or empty; one of them is
            // enough to show it.
            if (title.equals("") && desc.equals("")) {
                defaultStatusWrapper.setVisibility(View.GONE);
            } else {
                defaultStatusWrapper.setVisibility(View.VISIBLE);
            }

            // The label colour follows the booking status, whatever the text.
            statusLabel.setBackgroundColor(scheduleItem.getBookingStatusBgDetailColor());

            status.setText(title);

            TextView statusDesc = findViewById(R.id.status_description);
            if (scheduleItem.getUserStatusMsg() != null) {
                statusDesc.setVisibility(View.VISIBLE);
                statusDesc.setText(desc);
                // A message that is the literal text "null" is treated as no message.
                if (statusDesc.getText().toString().equals("null")) {
                    statusDesc.setVisibility(View.GONE);
                }
            } else {
                statusDesc.setVisibility(View.GONE);
            }



        }


        // A non-empty originals list marks an event whose details changed. The short status badge
        // and the change icon are shown, and the cancelled-style label is hidden.
        if (scheduleItem.getOriginals().size() > 0){
            eventStatusWrapper.setVisibility(View.VISIBLE);
            eventStatus_Label.setVisibility(View.GONE);
            changeLabelIcon.setVisibility(View.VISIBLE);
            defaultBookingStatus.setText(scheduleItem.getEventStatusDisplayShortName());
            defaultBookingStatus.setVisibility(View.VISIBLE);
            defaultBookingStatus.setBackgroundResource(scheduleItem.getEventStatusBgResource());

            // A description equal to the literal "null" falls back to the item's spannable status
            // text.
            if(!scheduleItem.getStatusDesc().equals("null")) {
                eventStatus.setText(scheduleItem.getStatusDesc());

            } else {
                eventStatus.setText(scheduleItem.getSpannableString(), TextView.BufferType.SPANNABLE);

            }

            if (scheduleItem.getStatusDesc() ==null){
                eventStatus.setText(scheduleItem.getSpannableString(), TextView.BufferType.SPANNABLE);
            }
        }

        // Runs after the originals block, so a cancelled event overwrites the shared status views:
        // its own label is shown and the change icon is hidden.
        if (scheduleItem.getEventStatus() == MFEventStatusType.CANCELLED ){

            eventStatusWrapper.setVisibility(View.VISIBLE);
            eventStatus.setText(scheduleItem.getStatusName());
            eventStatusDesc.setText(scheduleItem.getStatusDesc());
            eventStatus_Label.setBackgroundResource(scheduleItem.getEventStatusBgResource());
            eventStatus_Label.setVisibility(View.VISIBLE);

            defaultBookingStatus.setText(scheduleItem.getEventStatusDisplayShortName());
            defaultBookingStatus.setVisibility(View.VISIBLE);
            defaultBookingStatus.setBackgroundResource(scheduleItem.getEventStatusBgResource());

            changeLabelIcon.setVisibility(View.GONE);

        }

    }

    /**
     * Holds the header image view. It is reassigned on each updateView, and the Glide callback
     * writes to whichever view it holds when the bitmap arrives.
     */
    ImageView imageView;

    /**
     * URLs of five characters or fewer count as no image; for example, "http" has length 4, so
     * both the wrapper and the view are hidden.
     */
    public void setBackgroundImage() {
        RelativeLayout imageViewWrapper = (RelativeLayout)findViewById(R.id.imageviewWrapper);

        if (scheduleItem.imageURL == null || scheduleItem.imageURL.length() <= 5) {
            imageViewWrapper.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        } else {

            imageView.setVisibility(View.VISIBLE);
            Uri imageUri = Uri.parse(scheduleItem.imageURL);

            // Glide rejects loads started for a destroyed activity, so a late render after the
            // screen closes returns here.
            if(isFinishing() || isDestroyed()) {
                return;
            }

            // Loads the bitmap into a custom target rather than straight into the view, so the
            // callback can skip the write if the view is gone. Clearing the load leaves the image
            // as it is.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (imageView != null){
                                imageView.setImageBitmap(resource);
                            }

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });

        }
    }

    /**
     * Removes the previous buttons and creates one per entry in scheduleButtons, in list order.
     * The group is hidden when there are no buttons or when the screen was opened from the cart
     * list.
     */
    public void setButtonGroup() {

        ViewGroup mButtongroupLinear =(ViewGroup) findViewById(R.id.linear);
        mButtongroupLinear.removeAllViews();
        mButtongroupLinear.invalidate();

        if (scheduleItem.scheduleButtons.size() > 0  && calledFrom != CalledFrom.MF_CART_LIST) {

            for (int i = 0; i < scheduleItem.scheduleButtons.size(); i++) {

                mButtongroupLinear.setVisibility(View.VISIBLE);

                MFEventScheduleButtons scheduleButton = scheduleItem.scheduleButtons.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                RobotoButton button = new RobotoButton(this);
                // The view id is the list index, which the click handler uses to find the button's
                // data again.
                button.setId(i);
                // While a pressed button's chain waits for a spot, this keeps that button's
                // index; otherwise it ends at the last one. getScheduleItem(true) reads it to
                // pick a button again.
                if (selectiodButton == null) {
                    selectedButtonTag  = i;
                }
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A click records both the button and its index before asking for
                        // confirmation. getScheduleItem(true) later relies on that index.
                        selectiodButton = scheduleItem.scheduleButtons.get(button.getId());
                        selectedButtonTag = button.getId();
                        showActionAlertMessage(selectiodButton);
                    }

                });

                // Minimum height is in pixels and text size in scaled pixels.
                button.setMinHeight(48);
                button.setTextSize(20);
                button.setText("");
                GradientDrawable shape = new GradientDrawable();
                // Server colours come without the leading hash, so "FF0000" becomes "#FF0000". A
                // value that Color.parseColor cannot read throws while the buttons are being
                // built.
                shape.setColor(Color.parseColor("#" + scheduleButton.getButtonBgColor()));
                shape.setStroke(2, Color.parseColor("#" + scheduleButton.getButtonBorderColor()));
                shape.setCornerRadius(6);
                button.setBackgroundDrawable(shape);
                button.setTextColor(Color.parseColor("#" + scheduleButton.getButtonTextColor()));
                button.setText(scheduleButton.getButtonName());

                // All four margins end up at 10 pixels; setMargins also sets the bottom margin.
                params.bottomMargin = 10;
                params.setMargins(10, 10, 10 , 10);

                mButtongroupLinear.setPadding(10,10,10,10);
                button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mButtongroupLinear.addView(button, params);
                mButtongroupLinear.invalidate();
            }

        } else {
            mButtongroupLinear.setVisibility(View.GONE);
        }
    }

    /**
     * The button whose action chain is running. The click handler sets it, and it is cleared by a
     * success action, a cancelled licence check, the end of the chain, and before a spot-picker
     * request.
     */
    public MFEventScheduleButtons selectiodButton;

    /**
     * Buttons with an alert title or message ask for confirmation first. Yes builds the action
     * list and starts the chain, and Cancel only closes the dialog. Buttons without either start
     * at once.
     */
    public void showActionAlertMessage(MFEventScheduleButtons selectedButton){
        if (selectedButton != null) {

            if (selectedButton.alertTitle != null || selectedButton.alertMessage != null) {

            if (!isFinishing()) {
                PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                pDialog
                        .setTitle(selectedButton.alertTitle)
                        .setMessage(selectedButton.alertMessage)
                        .setIcon(R.drawable.ic_touch_app_black_18dp)
                        .setIconTint(R.color.subtext_grey)
                        .addButton(
                                getString(R.string.mf_cancel_button_areyousure_yes),
                                R.color.white,
                                R.color.android_book_yes_color,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        // createActions is called just before the chain starts, so
                                        // executeButtonActions reads the action list built here.
                                        if (selectedButton != null) {
                                            selectedButton.createActions();
                                            executeButtonActions();
                                            pDialog.dismiss();
                                        }
                                    }
                                })

                        .addButton(
                                getString(R.string.mf_cancel_button_areyousure_cancel),
                                R.color.white,
                                R.color.pdlg_color_gray,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();
                                    }
                                })
                        .show();

                }
            }else {
                // Reads the field, which the click handler set to this same button just before
                // calling.
                selectiodButton.createActions();
                executeButtonActions();
            }
        }
    }
    /**
     * Opens the spot picker with the booking module and waits for no result, unlike
     * openSpotBooking, which passes spot data and returns under SPOT_BOOKING.
     */
    public void showSpotBooking(){
        Intent spot = new Intent(MFActivityScheduleDetail.this, SpotBookingActivity.class);
        spot.putExtra("Module_PARCEL_KEY", Parcels.wrap(MFBookingModule.class, module));
        startActivity(spot);

    }

    //--------------------------
    public void executeButtonActions(){
        if (selectiodButton != null) {
            if (selectiodButton.getNextAction() != null) {
                EventScheduleButtonAction action = selectiodButton.getNextAction();
                if (action != null) {
                    switch (action.type) {
                        // The link opens only if it is a universal link. The step is marked
                        // completed and the chain continues either way.
                        case appLink:
                            if (selectiodButton != null && selectiodButton.getLinkUrl() != null) {
                                if (Utils.isAUniversalLink(selectiodButton.getLinkUrl())) {
                                    openDeepLink(selectiodButton.getLinkUrl());
                                }
                            }
                            action.isCompleted = true;
                            executeButtonActions();
                            break;
                        // The link opens only if it is a deep link. The step is not marked
                        // completed and nothing calls the chain again, so the chain waits here.
                        case deepLink:
                            if (selectiodButton != null && selectiodButton.getLinkUrl() != null) {
                                if (Utils.isADeepLink(selectiodButton.getLinkUrl())) {
                                    openDeepLink(selectiodButton.getLinkUrl());
                                }
                            }
                            Log.d("deepLink","deepLink");
                            break;
                        // Checkout navigation opens the cart for this program, Add to cart only
                        // refreshes the cart count, and anything else opens the button's universal
                        // link if it has one. Clearing the button afterwards ends the chain.
                        case successAction:
                            if (selectiodButton.getSuccessActionType().equals(MFEventScheduleButtons.EventScheduleButtonSuccessActionType.NAVIGATION.getValue()) && selectiodButton.getTitle().equals(MFEventScheduleButtons.ButtonTitleType.CHECKOUT.getValue()))  {
                                Intent cart_intent = new Intent(MFActivityScheduleDetail.this, MFCartListActivity.class);
                                cart_intent.putExtra("programId", scheduleItem.getProgramId());
                                // Started with request code 27, which has no case in
                                // onActivityResult. A cart result of 29 is handled by the general
                                // check there.
                                startActivityForResult(cart_intent, 27);
                            }else if (selectiodButton.getTitle().equals(MFEventScheduleButtons.ButtonTitleType.ADDTOCART.getValue())){
                                fetchCartCount();
                            }else {
                                if (selectiodButton != null && selectiodButton.getLinkUrl() != null) {
                                    if (Utils.isAUniversalLink(selectiodButton.getLinkUrl())) {
                                        openDeepLink(selectiodButton.getLinkUrl());
                                    }
                                }
                            }
                            selectiodButton = null;
                            Log.d("successAction","successAction");
                            break;
                        // callAllowedAction marks this action completed and continues the chain
                        // from its success callback; an error leaves the chain where it is.
                        case apiRequest:
                            callAllowedAction(selectiodButton, action,false);
                            break;
                        // Opens the video and does not mark the step completed or continue the
                        // chain.
                        case livestream:
                            mediaButtonAction();
                            break;
                        // Asks LicenceCheckManager whether the user holds the button's licence in
                        // its context. A grant marks the step completed and continues, a cancel
                        // clears the button, and a grant link opens as an app link flagged as a
                        // licence check.
                        case eligibility:
                            showProgressWheel();
                            LicenceCheckManager.getInstance().licenceCheck(MFActivityScheduleDetail.this, selectiodButton.getEligibility().licence,selectiodButton.getEligibility().contextId, null, new LicenceCheckManager.LicenceListener() {
                                @Override
                                public void onGrantActionSuccess(LicenceResponse response) {
                                    action.isCompleted= true;
                                    hideProgressWheel(false);
                                    executeButtonActions();
                                }
                                @Override
                                public void onLicenceCancel() {
                                    selectiodButton = null;
                                    hideProgressWheel(true);
                                }
                                @Override
                                public void showUserMessage(String title, String message) {
                                    PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                                    pDialog
                                            .setTitle(title)
                                            .setMessage(message)
                                            .setIcon(R.drawable.ic_error_black_18dp)
                                            .setIconTint(R.color.android_full_badge_red_color)
                                            .addButton(
                                                    "Ok",
                                                    R.color.white,
                                                    R.color.android_book_yes_color,
                                                    new PrettyDialogCallback() {
                                                        @Override
                                                        public void onClick() {
                                                            pDialog.dismiss();
                                                            hideProgressWheel(true);
                                                        }
                                                    })
                                            .show();
                                }

                                @Override
                                public void showLoader(boolean show) {
                                    if (show) {
                                        showProgressWheel();
                                    } else {
                                        hideProgressWheel(true);
                                    }
                                }

                                @Override
                                public void onGrantAction(@NonNull String link) {
                                    DeepLinkInfo linkInfo = new DeepLinkInfo(link);
                                    linkInfo.isLicenceCheck = true;
                                    openAppLink(linkInfo, sourceInfo);
                                    hideProgressWheel(false);
                                }

                                @Override
                                public void openPayWall(@NonNull String payWallUrl) { }
                            });

                            break;
                        default:
                            break;
                    }
                }
            } else {
                hideProgressWheel(true);
                selectiodButton = null;
            }
        }
    }

    /**
     * Sends the button's URL, method and body. The response is routed in this order: spot data
     * opens the picker, a payment template opens payment, and anything else is a finished action
     * shown by dialog, animation or toast. The first two return early, leaving the action
     * incomplete and the result unlogged here; their own helpers log.
     */
    public void callAllowedAction (MFEventScheduleButtons selectedButton,EventScheduleButtonAction action,Boolean isViewSpots) {
        // One event object is created before the request and filled by whichever callback runs.
        final KinesisEventLog event = getEventLogger();
        showProgressWheel();
        // Stored in a field, so a later request on another button replaces it before these
        // callbacks read it.
        kinesisEventType = selectedButton.eventName;


        MFButtonActionRequest request = new MFButtonActionRequest(selectedButton.getUrl(),selectedButton.getMethod(),selectedButton.bodyString, new SLApiClient.ResultListener<MFButtonActionRequest>() {
            @Override
            public void onSuccessResponse(@NonNull SLApiClient request, @NonNull MFButtonActionRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        if(response != null) {
                            if (response.spotDataJson != null) {
                                // After a login grant, a view-only spot response reloads the item
                                // once before the picker opens.
                                if (isLoginSuccess && response.isViewOnly){
                                    getScheduleItem(false);
                                    isLoginSuccess = false;
                                }
                                spotData =  response.spotDataJson;
                                spotBookingSetData(response,event,request,selectedButton);
                                return;
                            }else if (response.paymentTemplate != null) {
                                openPaymentView(response,request,event);
                                return;
                            }else  {

                                // A finished booking no longer needs the chosen spot, so later
                                // fetches stop sending it.
                                selectedSpot= null;
                                selectedSpotLabel = null;

                                MFEventScheduleButtons.ClientAction actionType = selectedButton.getClientSuccessAction();

                                // The button's flags decide the feedback: an OK dialog that
                                // refetches on tap, a 2000 ms success animation followed by a
                                // refetch, or a toast whose helper also refetches. With no flag
                                // set, the item is refetched at once.
                                if (!isFinishing() && selectedButton.showOkButton) {
                                    PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                                    pDialog
                                            .setTitle(response.title)
                                            .setMessage(response.message)
                                            .setIcon(R.drawable.ic_check_circle_black_18dp)
                                            .setIconTint(R.color.android_book_yes_color)
                                            .addButton(
                                                    "Ok",
                                                    R.color.white,
                                                    R.color.android_book_yes_color,
                                                    new PrettyDialogCallback() {
                                                        @Override
                                                        public void onClick() {
                                                            showProgressWheel();
                                                            getScheduleItem(false);
                                                            pDialog.dismiss();

                                                        }
                                                    })
                                            .show();
                                } else if (!isFinishing() && selectedButton.showSuccessAnimation) {
                                    setupAnimation();

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // A zero-length animator jumps the view's alpha
                                            // straight to 1 before the view is hidden.
                                            ObjectAnimator alpha = ObjectAnimator.ofFloat(animationView, View.ALPHA, 0.0f, 1.0f);
                                            alpha.setDuration(0);
                                            alpha.start();
                                            getScheduleItem(false);
                                            animationView.setVisibility(View.GONE);
                                        }
                                    }, 2000);


                                } else if (!isFinishing() && actionType.equals(MFEventScheduleButtons.ClientAction.ShowToast)) {
                                    showSuccessToast(response.message);

                                } else {
                                    getScheduleItem(false);
                                }
                            }
                        }
                        // Action is null when the request came from the spot picker; then only the
                        // chain call below runs, and with no selected button it does nothing.
                        if (action != null) {
                            action.isCompleted = true;
                        }
                        executeButtonActions();
                        // Resetting the index stops a later getScheduleItem(true) from restarting
                        // this button.
                        selectedButtonTag  = -1;
                        String eventType = kinesisEventType+"Success";
                        event.setSLApiDetails(request,true);
                        allowedActionButtonEvent(event,request,eventType);
                        Intent intent = new Intent();
                        // The comparison ignores case, so the event name "schedulebooking" also
                        // triggers the rating prompt after a booking.
                        if(kinesisEventType.equalsIgnoreCase("ScheduleBooking")) {
                            didTriggerAppRatingEvent("AFTER_SUCCESSFULL_BOOKING", MFActivityScheduleDetail.this);
                        }
                        setResult(NEED_TO_UPDATE,intent);
                    }
                });
            }
            @Override
            public void onErrorResponse(@NonNull SLApiClient request, @NonNull MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(false);
                        // Failures log with a lower-case "failure" suffix, for example
                        // "ScheduleBookingfailure".
                        String eventType = kinesisEventType+"failure";
                        event.setSLApiDetails(request,false);

                        allowedActionButtonEvent(event,request,eventType);
                        Intent intent = new Intent();
                        setResult(NEED_TO_UPDATE,intent);
                        fetchCartCount();
                        // The cast expects the request to be an MFBookingRequest. A grantAction on
                        // it goes to handleForceLogout instead of showing a dialog.
                        MFBookingRequest bookingRequest = (MFBookingRequest) request;
                        if (bookingRequest.grantAction !=null){
                            handleForceLogout(bookingRequest,error);
                        }else {
                            // The error dialog appears only when both title and description exist;
                            // otherwise the failure only hides the wheel and refreshes the cart
                            // count. Tapping OK reloads the item.
                            if(error.getTitle() != null && error.getDescription() != null) {
                                selectedButtonTag  = -1;
                                String title = error.getTitle();
                                String subTitle = error.getDescription();
                                int code = error.getCode();

                                PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                                pDialog
                                        .setTitle(title)
                                        .setMessage(subTitle)
                                        .setIcon(R.drawable.ic_error_black_18dp)
                                        .setIconTint(R.color.android_full_badge_red_color)
                                        .addButton(
                                                "Ok",
                                                R.color.white,
                                                R.color.android_book_yes_color,
                                                new PrettyDialogCallback() {
                                                    @Override
                                                    public void onClick() {
                                                        showProgressWheel();
                                                        getScheduleItem(false);
                                                        pDialog.dismiss();
                                                    }
                                                })
                                        .show();
                            }
                        }
                    }
                });
            }
        });
        // The program id header is added after construction but before firing, and only when the
        // item has one.
        String programId = scheduleItem.getProgramId();
        if (programId !=null) {
            request.addHeader("programid", programId );
        }
        request.fire();
    }

    /**
     * Logs the spot step under the button's eventName, or the payment-triggered type when the
     * button has none, then opens the picker with the spotData field that callAllowedAction has
     * just set.
     */
    public void spotBookingSetData (MFButtonActionRequest response,KinesisEventLog event,SLApiClient request, MFEventScheduleButtons selectedButton){
        if (response.spotDataJson != null) {
            String defaultEvent = KinesisEventLog.ServerLogEventType.MF_SCHEDULE_PAYMENT_TRIGGERED.getValue();
            if (selectedButton != null && selectedButton.eventName != null) {
                defaultEvent = selectedButton.eventName;
            }
            allowedActionButtonEvent(event,request,defaultEvent);
                openSpotBooking(spotData);
        }
    }



    /**
     * Shows a custom toast layout 200 pixels above the bottom edge, then reloads the item. Callers
     * therefore do not need to refetch themselves.
     */
    public void showSuccessToast(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mf_cart_toast, (ViewGroup) findViewById(R.id.mf_toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_message);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        getScheduleItem(false);
    }

    /**
     * The spot JSON travels as a string extra, and the picker opens modally. Its choice comes back
     * under SPOT_BOOKING.
     */
    public void openSpotBooking(JSONObject spotData){
        Intent spot = new Intent(this, SpotBookingActivity.class);
        spot.putExtra("spotData",spotData.toString());
        spot.putExtra("IS_M_MODAL", true);
        startActivityForResult(spot, SPOT_BOOKING);
    }


    /**
     * Logs the payment trigger first, then builds the payment web view intent from the response's
     * template. Without a proceed button the payment opens at once; with one, a Purchase or Cancel
     * dialog asks first. The result returns under PAYMENT_FLOW.
     */
    public void openPaymentView(MFButtonActionRequest response,SLApiClient request,KinesisEventLog event){
            event.setSLApiDetails(request,true);
        allowedActionButtonEvent(event,request,KinesisEventLog.ServerLogEventType.MF_SCHEDULE_PAYMENT_TRIGGERED.getValue());


            Intent init2 = new Intent(MFActivityScheduleDetail.this, SSOActivityWebView.class);
            // A missing template ends here after the trigger event has already been logged.
            if (response.paymentTemplate == null){
                return;
            }

            init2.putExtra("paymentTemplate", Parcels.wrap(response.paymentTemplate));
            init2.putExtra("isFromPayment",true);
            init2.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class,response.paymentTemplate.getWebModule()));

            if (response.paymentTemplate.getProceedButton() == null) {
                startActivityForResult(init2,PAYMENT_FLOW);
            }else {
                PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                pDialog
                        .setTitle(response.title)
                        .setMessage(response.message)
                        .setIcon(R.drawable.ic_check_circle_black_18dp)
                        .setIconTint(R.color.android_book_yes_color)
                        .addButton(
                                "Purchase",
                                R.color.white,
                                R.color.android_book_yes_color,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        if (response.paymentTemplate != null) {
                                            startActivityForResult(init2,PAYMENT_FLOW);
                                            pDialog.dismiss();
                                        }
                                    }
                                })

                        .addButton(
                                "Cancel",
                                R.color.white,
                                R.color.android_book_yes_color,
                                new PrettyDialogCallback() {
                                    @Override
                                    public void onClick() {
                                        pDialog.dismiss();

                                    }
                                })
                        .show();
            }

    }

    /**
     * Logs a payment event for this item with the request's message, title, code and request id.
     * It submits whatever event type the caller has already put on the event.
     */
    public void paymentTriggeredEvent(KinesisEventLog event,SLApiClient request){

        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        CreateBodyParam(event,request);

        addBookingInfo(scheduleItem);
        addDetail(scheduleItem, event, isFromEventType, null);
        event.saveAndSubmit();


    }

    /**
     * Copies the non-null message, title, code and request id of an MFButtonActionRequest into the
     * event's API parameters. The cast expects that request type.
     */
    public void CreateBodyParam(KinesisEventLog event, SLApiClient apiClient) {
        MFButtonActionRequest request = (MFButtonActionRequest) apiClient;
        if (request != null) {
            if (request.message != null) {
                event.addApiParam("message", request.message);
            }

            if (request.title != null) {
                event.addApiParam("title", request.title);
            }

            if (request.code != null) {
                 event.addApiParam("code", request.code);
            }

            if (request.requestId != null) {
                 event.addApiParam("requestId", request.requestId);
            }
        }
    }

    /**
     * Stamps the given event type and the sourceId, then copies the request's non-null fields like
     * CreateBodyParam. It adds the item's booking info and details before saving and submitting in
     * one call.
     */
    public void allowedActionButtonEvent (KinesisEventLog event,SLApiClient request,String type){
        event.addHeaderParam("eventType",type);

        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
        } else {
            event.addHeaderParam("sourceId", itemId);
        }

        MFButtonActionRequest allowedActionRequest = (MFButtonActionRequest) request;
        if (allowedActionRequest != null) {
            if (allowedActionRequest.message != null) {
                event.addApiParam("message", allowedActionRequest.message);
            }

            if (allowedActionRequest.title != null) {
                event.addApiParam("title", allowedActionRequest.title);
            }

            if (allowedActionRequest.code != null) {
                event.addApiParam("code", allowedActionRequest.code);
            }

            if (allowedActionRequest.requestId != null) {
                event.addApiParam("requestId", allowedActionRequest.requestId);
            }
        }


        addBookingInfo(scheduleItem);
        addDetail(scheduleItem, event, isFromEventType, null);
        event.saveAndSubmit();

    }


    /**
     * Set by setupAnimation; the delayed runnables read it to hide the view again.
     */
    LottieAnimationView animationView;

    /**
     * Shows and starts the success animation. Callers hide it 2000 ms later, when they refresh.
     */
    public void setupAnimation() {
        animationView = (LottieAnimationView) findViewById(R.id.check_circle);
        animationView.setVisibility(View.VISIBLE);
        animationView.addAnimatorUpdateListener((animation) -> {
        });
        animationView.playAnimation();
        animationView.isAnimating();
    }

    /**
     * The favourite toggle appears when the module's item flag allows it, or, without a module,
     * when the intent extra allowed it. Each branch makes it opaque, clickable, and checked
     * exactly when isFavourite finds a stored record, and opening from an event type then dims it
     * and disables clicks.
     */
    public void updateHorizontalButtons() {
        Boolean isShowFavorite = false;
        if (getMFModule() == null) {
            isShowFavorite = isShowFavourites;
        } else {
            isShowFavorite = scheduleItem.isShowFavourite;
        }

        if (isShowFavorite) {
            ToggleButton favourite = (ToggleButton) findViewById(R.id.favourites_button);

            favourite.setVisibility(View.VISIBLE);

            if (getMFModule() != null) {
                if (scheduleItem.getActivityId() != null && getMFModule().getFavouriteFilters() != null && !getMFModule().getFavouriteFilters().isEmpty()) {
                    favourite.setAlpha(1.0f);
                    favourite.setClickable(true);
                    if (isFavourite() != null) {
                        favourite.setChecked(true);
                    } else {
                        favourite.setChecked(false);

                    }
            }else {
                    favourite.setAlpha(1.0f);
                    favourite.setClickable(true);
                    if (isFavourite() != null) {
                        favourite.setChecked(true);
                    } else {
                        favourite.setChecked(false);

                    }
            }
            }else {
                favourite.setAlpha(1.0f);
                favourite.setClickable(true);
                if (isFavourite() != null) {
                    favourite.setChecked(true);
                } else {
                    favourite.setChecked(false);
                }
            }
           if (isFromEventType) {
               favourite.setAlpha(0.5f);
               favourite.setClickable(false);
           }
        }

        // The calendar button stays visible only if the item allows it; addEvents sets its
        // listener.
        Button addTo = (Button) findViewById(R.id.add_to_calendar_button);
        if (scheduleItem != null && scheduleItem.isShowAddToCal) {
            if (scheduleItem != null) {
                addTo.setAlpha(1.0f);
                addTo.setClickable(true);
            } else {
                addTo.setAlpha(0.5f);
                addTo.setClickable(false);
            }
        } else {
            addTo.setVisibility(View.GONE);
        }

    }


    /**
     * The spot row needs cell data with a button name. "PICK ANOTHER" returns early and leaves the
     * row as the last render set it. Other names show the title and button.
     */
    private void updateSpotInfoView() {
        ViewGroup spotInfoWrapper = (ViewGroup) findViewById(R.id.spot_info_group);
        View spotInfoBottomBorder = findViewById(R.id.spot_info_bottom_border);
        Button spots = (Button) findViewById(R.id.pick_another_spot);
        TextView spotLabel = (TextView) findViewById(R.id.spotLabel);



        if (scheduleItem.spotItemCellData == null) {
            spots.setVisibility(View.GONE);
            spotInfoBottomBorder.setVisibility(View.GONE);
            spotInfoWrapper.setVisibility(View.GONE);
            spotLabel.setVisibility(View.GONE);
            return;
        } else if (scheduleItem.spotItemCellData.getButtonName() == null) {
            spots.setVisibility(View.GONE);
            spotInfoBottomBorder.setVisibility(View.GONE);
            spotInfoWrapper.setVisibility(View.GONE);
            spotLabel.setVisibility(View.GONE);
            return;
        } else {

            if(scheduleItem.spotItemCellData.getButtonName().equals("PICK ANOTHER")){
                return;
            }else {
                spots.setVisibility(View.VISIBLE);
            }

            spotLabel.setText(scheduleItem.spotItemCellData.getTitle());
            spotLabel.setVisibility(View.VISIBLE);
            spots.setText(scheduleItem.spotItemCellData.getButtonName());
            spotInfoBottomBorder.setVisibility(View.VISIBLE);
            spotInfoWrapper.setVisibility(View.VISIBLE);


            spots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a booked session reacts. The cell's own spot-view button is sent with
                    // no action and no selected button, so a picked spot resumes through
                    // getScheduleItem(true) using the last index.
                    if (scheduleItem.bookingStatus == MFSessionStatusType.BOOKED) {
                        try {
                            MFEventScheduleButtons selectedButton = scheduleItem.spotItemCellData.getSpotViewAction();
                            EventScheduleButtonAction action = null;
                            // No pressed button waits here, so a picked spot resumes the last one.
                            selectiodButton = null;
                            callAllowedAction(selectedButton,action,true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /**
     * The slot row is shown on every render; the pick-another-slot button is hidden in both
     * branches. Availability text needs both a reservation availability and a derived info string.
     * The waitlist line shows only when the item returns text for it.
     */
    private void updateSlotInfoView() {
       ViewGroup slotInfoWrapper = (ViewGroup) findViewById(R.id.time_info_group);
        View slotInfoBottomBorder = findViewById(R.id.time_info_bottom_border);
        Button pickOtherSlot = (Button) findViewById(R.id.pick_another_slot);
       slotInfoWrapper.setVisibility(View.VISIBLE);
        slotInfoBottomBorder.setVisibility(View.VISIBLE);
        if (scheduleItem.isShowBook()) {
                    pickOtherSlot.setVisibility(View.GONE);
        } else {
                    pickOtherSlot.setVisibility(View.GONE);
                }
        ((TextView) findViewById(R.id.date_and_time_view)).setText(scheduleItem.getDateAndTimeToDisplay());
        ((TextView) findViewById(R.id.day_view)).setText(scheduleItem.getDay());

        TextView availabilityView = (TextView) findViewById(R.id.availability_view);
        if (scheduleItem.reservation.availability != null) {
            String availabilityInfo = scheduleItem.getAvailabilityInfo();
            if (availabilityInfo != null) {
                availabilityView.setText(availabilityInfo);
                availabilityView.setVisibility(View.VISIBLE);
            } else {
                availabilityView.setVisibility(View.GONE);
            }

        } else {
            availabilityView.setVisibility(View.GONE);

        }

        TextView waitList =  (TextView) findViewById(R.id.waitlist_description);
        String waitListInfo = scheduleItem.getWaitlistInDetailPage();
        if (waitListInfo != null){
            waitList.setText(waitListInfo);
            waitList.setVisibility(View.VISIBLE);

        } else {
            waitList.setVisibility(View.GONE);
        }
    }

    /**
     * The paid-price row appears only for items with a paid price, formatted with its own
     * currency.
     */
    private void updatePriceInfoView() {
        ViewGroup priceInfoWrapper = (ViewGroup) findViewById(R.id.price_info_view_wrapper);
        View priceInfoBottomBorder = findViewById(R.id.price_info_bottom_border);
        if (scheduleItem.getPaidPrice() != null) {
            priceInfoWrapper.setVisibility(View.VISIBLE);
            priceInfoBottomBorder.setVisibility(View.VISIBLE);
            String formattedPrice = Utils.formatPrice(scheduleItem.getPaidPrice().getCurrency(), scheduleItem.getPaidPrice().price);
            ((TextView) findViewById(R.id.actual_price)).setText(formattedPrice);
        } else {
            priceInfoWrapper.setVisibility(View.GONE);
            priceInfoBottomBorder.setVisibility(View.GONE);

        }
    }

    /**
     * Every group layout must hold a TextView with R.id.label and an ImageView with R.id.icon.
     */
    private void setIconAndLabelForGroup(ViewGroup wrapper, int resId, String labelText) {
        ((TextView) wrapper.findViewById(R.id.label)).setText(labelText);
        // The group is made visible here, so callers only need to hide it in their else branches.
        wrapper.setVisibility(View.VISIBLE);
        ((ImageView) wrapper.findViewById(R.id.icon)).setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the request code, so a result code of 29 from any started screen, such as
        // the cart or top-up, refreshes the cart count and the item.
        if (resultCode == 29) {
            fetchCartCount();
            getScheduleItem(false);
        }

        switch (requestCode) {
            case 21:
                getScheduleItem(false);
                break;
            // The share chooser is counted as a success whatever its result code, and it also
            // triggers the rating prompt.
            case SHARE_INTENT:
                sendSuccessShareEvent();
                didTriggerAppRatingEvent("AFTER_SUCCESSFULL_SHARE", this);
                break;
            case CALENDAR_INTENT:
                sendSuccessCalendarEvent();
                break;
            case PAYMENT_FLOW:
                // The payment web view must return data to check the payment status.
                if (data != null) {
                    getPaymentStatusApi(data);
                }
                break;
            case GUEST_BOOKING:
                // Flags the screen so the next onStop closes it, after reloading the item and
                // marking the caller for an update.
                isCockpitWebViewOpened = true;
                 getScheduleItem(false);
                Intent intent = new Intent();
                setResult(NEED_TO_UPDATE,intent);
                break;
            case SPOT_BOOKING:
                // The picker returns a map with "spotId" and "label". Without a spot id nothing
                // happens; the label is kept only when present.
                if (data != null && data.getSerializableExtra("selectedSpot") != null) {
                    final HashMap<String, String> spots = (HashMap<String, String>) data.getSerializableExtra("selectedSpot");
                    String spotId = spots.get("spotId");
                    String spotLabel = spots.get("label");

                    if (spotId != null) {
                        selectedSpot = spotId;
                        if (spotLabel != null) {
                            selectedSpotLabel = spotLabel;
                        }
                        // The old buttons are dropped before the reload. The index check in
                        // getScheduleItem(true) then runs against the new list; for example, with
                        // index 1 and a reloaded list of two buttons, button 1 restarts its chain
                        // with the chosen spot.
                        scheduleItem.scheduleButtons.clear();
                        getScheduleItem(true);
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the caller refresh, then closes this screen as soon as it stops after the cockpit
        // visit.
        if (isCockpitWebViewOpened) {
            setResult(NEED_TO_UPDATE, new Intent());
            finish();
        }
    }

    private void doPayment() {

    }

    /**
     * Remembers which request is waiting. Only AddToCalendar changes how the share-URL listener
     * responds, and any other value makes it share.
     */
    public enum PendingTask {
        Book, Pay, Cancel, UpdatePrice, AddToCalendar, Share, UpdateView, None,MediaAction
    }

    private PendingTask pendingTask = PendingTask.None;

    private void openLoginView() {

    }

    /**
     * Runs the remembered calendar or view task, skipping Book, and then resets the task to None.
     */
    private void doPendingTask() {
        if (pendingTask != PendingTask.Book) {
            if (pendingTask == PendingTask.AddToCalendar) {
                addToCalendar(null);
            } else if (pendingTask == PendingTask.UpdateView) {
                updateView();
            }
        }
        pendingTask = PendingTask.None;
    }

    /**
     * The share URL request is asynchronous, so the task is recorded first; the listener then
     * shares because the task is not AddToCalendar.
     */
    public void didClickOnShareButton(View view) {
        this.pendingTask = PendingTask.Share;
        getShareUrl();
    }

    public void didClickOnTopUp( View view ) {
        // Uses request code 116, which has no case of its own; only the general result-code 29
        // check applies when it returns.
        Intent intent = new Intent (this, GSTopUpCreditsActivity.class);
        startActivityForResult(intent, 116);
    }

    /**
     * Toggles a Realm favourite of type 2 keyed by the item's type id, so every session of the
     * same type shares one favourite. Adding also stores the module's favourite filters as meta:
     * with filters {} it becomes {"includeTypes":[type id],"Clubs":[]}. Both paths log the change.
     */
    public void didClickOnFavorite() {
        MFFavourite favourite = isFavourite();
        if(favourite != null) {
            mRealm = App.getRealmInstance();
            // Deletion must happen inside a Realm write transaction, which is committed before the
            // instance is closed.
            mRealm.beginTransaction();
            favourite.deleteFromRealm();
            mRealm.commitTransaction();
            mRealm.close();

            KinesisEventLog event = getEventLogger();
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_FAVOURITE_REMOVED.getValue());
            event.addHeaderParam("sourceId", scheduleItem.getId());
            event.addHeaderParam("activityId", scheduleItem.getActivityId());
            addDetail(scheduleItem, event, isFromEventType, null);
            event.save();
            event.submit();
        } else {
            mRealm = App.getRealmInstance();
            mRealm.beginTransaction();
            // The new record is created inside the open transaction; its fields are set before the
            // commit.
            favourite = mRealm.createObject(MFFavourite.class);
            favourite.setType(2);
            favourite.setName(scheduleItem.getTitle());
            favourite.setId(scheduleItem.getType().id);
            favourite.setMeta1(scheduleItem.getSite().getName());
            try {

                if (getMFModule() != null) {
                    JSONObject obj = new JSONObject(getMFModule().getFavouriteFilters());
                    JSONArray arr = new JSONArray();
                    arr.put(scheduleItem.getType().id);
                    JSONArray cls = new JSONArray();
                    obj.put("includeTypes", arr);
                    obj.put("Clubs", cls);

                    favourite.setMeta2(obj.toString());

                }

            } catch (Exception e) {


            }


            mRealm.commitTransaction();
            // Re-renders the toggle so it shows as checked from the committed record.
            updateHorizontalButtons();
            mRealm.close();

            updateHorizontalButtons();
            KinesisEventLog event = getEventLogger();
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_FAVOURITE_ADDED.getValue());
            event.addHeaderParam("sourceId", scheduleItem.getId());
            event.addHeaderParam("activityId", scheduleItem.getActivityId());
            addDetail(scheduleItem, event, isFromEventType, null);
            event.save();
            event.submit();
        }
    }

    /**
     * Returns the first stored type-2 favourite whose id equals the item's type id, or null. The
     * field keeps the Realm instance this query used.
     */
    public MFFavourite isFavourite() {

            mRealm = App.getRealmInstance();
            return mRealm.where(MFFavourite.class).equalTo("id", scheduleItem.getType().id).equalTo("type", 2).findFirst();

    }

    /**
     * Tries the Android app URL first, started from the application context in a new task. If no
     * app handles it and a store URL exists, an install prompt appears; otherwise it falls
     * through. MfaLive content set to native opens the built-in player, and the rest goes to the
     * web.
     */
    public void mediaButtonAction() {
        if (scheduleItem.videoContent == null) return;

        if (scheduleItem.videoContent.getAppUrlAndroid() != null) {
            try {
                String url = scheduleItem.videoContent.getAppUrlAndroid();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.instance().startActivity(i);
                sendVideoContentDidClickEvent("app");
                return;
            } catch (ActivityNotFoundException e) {
                if (scheduleItem.videoContent.getPlayStoreURL() != null) {
                    requestInstallAppAlert();
                    return;
                }
            }
        }

        if (scheduleItem.videoContent.getVideoType() != null && scheduleItem.videoContent.getVideoType().equals("MfaLive") &&
                scheduleItem.videoContent.getWebUrlOpenType().equals(VideoContent.OPEN_TYPE_NATIVE_PLAYER)) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("MF_VIDEO_STREAM_ID", scheduleItem.videoContent.getContentId());
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(com.albelix.module.Module.class, getModule()));
            startActivity(intent);
        } else {
            openVideoInWeb();
        }

    }

    /**
     * Checks the open type against each constant in turn: the in-app web view, the external
     * browser, then a custom tab with a black toolbar. The web click is logged after the checks,
     * whichever of them matched.
     */
    public void openVideoInWeb() {
        if (scheduleItem.videoContent.getWebUrlOpenType().equals(VideoContent.OPEN_TYPE_WEB_VIEW)) {
            Intent intent = new Intent(MFActivityScheduleDetail.this, ActivityWebView.class);
            WebModule module = new WebModule();
            module.setName(scheduleItem.videoContent.getLinkLabel());
            module.setWebViewUrl(scheduleItem.videoContent.getWebUrl());
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
            startActivity(intent);
        } if (scheduleItem.videoContent.getWebUrlOpenType().equals(VideoContent.OPEN_TYPE_EXTERNAL_BROWSER)) {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                              Uri.parse(scheduleItem.videoContent.getWebUrl()));
            startActivity(viewIntent);
        } if (scheduleItem.videoContent.getWebUrlOpenType().equals(VideoContent.OPEN_TYPE_SECURE_WEB_VIEW)) {
            String uri = scheduleItem.videoContent.getWebUrl();
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.BLACK);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(MFActivityScheduleDetail.this, Uri.parse(uri));
        }
        sendVideoContentDidClickEvent("web");
    }

    /**
     * Reads videoContent before checking scheduleItem, so it expects an item with video content.
     * The medium is "app" or "web".
     */
    public void sendVideoContentDidClickEvent(String medium) {
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SCHEDULE_EVENT_VIDEO_OPENED.getValue());
        event.addBodyParam("videoContent", scheduleItem.videoContent.getEventJson());
        event.addBodyParam("medium", medium);
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        event.save();
        event.submit();
    }

    /**
     * Install opens the store URL in a new task, continue opens the video on the web, and cancel
     * only closes. Failing to show the dialog is caught and printed.
     */
    public void requestInstallAppAlert() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(MFActivityScheduleDetail.this);
            b.setMessage(scheduleItem.videoContent.getMessage()).setTitle(null);
            b.setPositiveButton(R.string.install_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(scheduleItem.videoContent.getPlayStoreURL()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.instance().startActivity(i);
                }
            });

            b.setNegativeButton(R.string.continue_with_web_view, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    openVideoInWeb();
                }
            });

            b.setNeutralButton(R.string.Cancel, null);
            AlertDialog alert = b.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error code 1007, which getScheduleItem also answers with an authentication message, gets a
     * login button; other codes get a single OK.
     */
    private void showErrorDialog(MFResponseError error) {
        try {

            AlertDialog.Builder b = new AlertDialog.Builder(MFActivityScheduleDetail.this);
            b.setMessage(error.getDescription()).setTitle(error.getTitle());

            if (error.getCode() == 1007) {
                b.setPositiveButton(R.string.mf_booking_list_login_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLoginView();
                    }
                });

                b.setNegativeButton(R.string.mf_list_detail_cancel_button_label, null);



            } else {
                b.setPositiveButton(R.string.mf_share_addtolocal_confirm_ok, null);

            }

            AlertDialog alert = b.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first resume, before any pause, has a leaving time of 0 and is skipped.
        if (timeOfLeaving > 0) {
            Long currentTimeStamp = System.currentTimeMillis() / 1000;
            // Refetches only items that ask for it after more than 300 seconds away. For example,
            // leaving at 1000 s and returning at 1301 s refetches, while returning at 1300 s does
            // not.
            if (scheduleItem != null && scheduleItem.getRefreshDetail() && (currentTimeStamp - timeOfLeaving) > 5 * 60) {
                getScheduleItem(false);
                Intent intent = new Intent();
                setResult(NEED_TO_UPDATE,intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored in seconds, matching the seconds computed in onResume.
        timeOfLeaving = System.currentTimeMillis() / 1000;
    }

    /**
     * Asks the server for a deep link to this event, adding the module id when there is a booking
     * module. getShareListener then shares or adds to the calendar depending on pendingTask.
     */
    private void getShareUrl() {
        showProgressWheel();
        MFBookingModule mBookingMod = (MFBookingModule) getModule();
        GetShareUrl getShareUrl = new GetShareUrl("/event/createDeepLink", getShareListener);
        getShareUrl.addParam("externalId", scheduleItem.getId().toString());
        if (mBookingMod != null) {
            getShareUrl.addParam("moduleId", mBookingMod.getId().toString());
        }
        getShareUrl.fire();
    }

    /**
     * Handles the result of a direct booking request. Success reloads the item and offers sharing;
     * error 1007 records Book as the pending task, and other errors reload and show a dialog. Both
     * mark the caller for an update.
     */
    BaseApiClient.Listener bookListener = new BaseApiClient.Listener<MFScheduleBookingRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient client, MFScheduleBookingRequest request) {
            hideProgressWheel(false);
            scheduleItem = request.item;
            getScheduleItem(false);
            String title = getString(R.string.mf_booking_success_title);
            String message = getString(R.string.mf_booking_success_message);
            showDialogWithOption(title, message, R.string.mf_share, R.string.mf_share_addtolocal_confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    didClickOnShareButton(null);
                }
            });
            Intent intent = new Intent();
            setResult(NEED_TO_UPDATE, intent);
        }

        @Override
        public void onErrorResponse(BaseApiClient client, MFResponseError error) {
            Intent intent = new Intent();
            setResult(NEED_TO_UPDATE, intent);
            if (error.getCode() == 1007) {
                pendingTask = PendingTask.Book;
            } else {
                getScheduleItem(false);
                showErrorDialogPretty(error, MFActivityScheduleDetail.this);
            }
            try {
                hideProgressWheel(false);
            } catch (NullPointerException e) {
            }
        }
    };

    /**
     * The callbacks hop to the UI thread before touching views. A failed link still opens the
     * calendar without a link, while a failed share shows a fixed error.
     */
    BaseApiClient.Listener getShareListener = new BaseApiClient.Listener<DeepLinkInfo>() {
        @Override
        public void onSuccessResponse(BaseApiClient client, final DeepLinkInfo response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(false);
                    if (pendingTask == PendingTask.AddToCalendar) {
                        addToCalendar(response);
                    } else {
                        shareArticle(response);
                    }
                    pendingTask = PendingTask.None;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(false);
                    if (pendingTask == PendingTask.AddToCalendar) {
                        addToCalendar(null);
                    } else {
                        error.setTitle(R.string.create_deep_link_failed_title);
                        error.setDescription(R.string.create_deep_link_failed_message);
                        showErrorDialogPretty(error,MFActivityScheduleDetail.this);
                    }
                    pendingTask = PendingTask.None;
                }
            });
        }
    };

    /**
     * Fills the share template's first "#classname#" and "#clubname#" with the title and site
     * name; for example, "Join #classname# at #clubname#" with "Yoga" and "Central" gives "Join
     * Yoga at Central". The link is appended after ": ". Without a title or site, the text is only
     * the link part, or empty.
     */
    private void shareArticle(DeepLinkInfo linkInfo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = "";
        if (scheduleItem.getTitle() != null && scheduleItem.getSite() != null && scheduleItem.getSite().getName() != null) {
            String shareTemplate = getString(R.string.gs_class_share_template);
            shareText = shareTemplate.replaceFirst("#classname#", scheduleItem.getTitle()).replaceFirst("#clubname#", scheduleItem.getSite().getName());
        }
        String share = getString(R.string.mf_share_subject);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, share);
        if (linkInfo != null && linkInfo.getDeepLinkUrl() != null) {
            shareText = shareText + ": " + linkInfo.getDeepLinkUrl();
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);


        // The result of the chooser returns under SHARE_INTENT.
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.Share_Heading));
        startActivityForResult(shareIntent, SHARE_INTENT);
    }

    public void didClickOnAddToCalendar(View view) {
        // Routes the same share-URL request to the calendar branch of the listener.
        this.pendingTask = PendingTask.AddToCalendar;
        getShareUrl();
    }

    /**
     * Builds a calendar insert with start, title, busy availability, time zone, description plus
     * link, end and location. A null start time leaves the intent null and nothing opens. A later
     * null, such as a missing site, is caught after the intent exists, so the calendar opens with
     * the extras set so far.
     */
    private void addToCalendar(DeepLinkInfo linkInfo) {
        Intent intent = null;

        try {
            intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, scheduleItem.getStartTime().getTime())
                    .putExtra(CalendarContract.Events.TITLE, scheduleItem.title)
                    .putExtra("customAppPackage",getPackageName())
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            try {
                intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE,scheduleItem.getSite().getTimeZone());
            } catch (NullPointerException ex){

            }

            List<String> descArray = new ArrayList<>();
            if (scheduleItem.getDescription() != null) {
                descArray.add(scheduleItem.getDescription());
            }
            if (linkInfo != null && linkInfo.getDeepLinkUrl() != null) {
                descArray.add(linkInfo.getDeepLinkUrl());
            }

            // Description and link are joined by a newline; with neither, no description extra is
            // set.
            if (descArray.size() > 0) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, TextUtils.join("\n", descArray));
            }

            if (scheduleItem.getDuration() != null) {
                // Duration is in minutes; 45 minutes gives 45 × 60 × 1000 + 60 = 2,700,060 ms
                // after the start. The item's end time is used only when it has no duration.
                int durationInMS = scheduleItem.getDuration().intValue() * 60 * 1000 + 60;
                long endTime = scheduleItem.getStartTime().getTime() + durationInMS;
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            } else if (scheduleItem.getEndTime() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, scheduleItem.getEndTime().getTime());
            }
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, scheduleItem.getSite().getName());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        if (intent != null) {
            try {
                startActivityForResult(intent, CALENDAR_INTENT);
            } catch (ActivityNotFoundException ex) {
                // A device without a calendar app gets an info dialog and a logged calendar
                // failure.
                YesCancelDialog.showInfo(this, "", getString(R.string.GS_SHARE_ERROR_NO_CALENDAR));
                sendFailureCalendarEvent();
            }

        }
    }

    /**
     * Fetches the item by its current id, or by the intent id before the first load, for the
     * current member; without a user the member id is "". Success replaces the item when the
     * response has one and rebuilds the page. Passing true can restart the selected button's
     * chain.
     */
    public void getScheduleItem(Boolean isSelectAction) {
        String id = scheduleItem != null ? scheduleItem.getId() : itemId;
        AppUser user =  AppUser.getMFUserForCurrentAccount();
        String memberId = user != null ? user.getMemberId() : "";

        MFGetSingleItem getItem = new MFGetSingleItem(new SLApiClient.ResultListener<MFGetSingleItem>() {
            @Override
            public void onSuccessResponse(@NonNull SLApiClient request, @NonNull MFGetSingleItem response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A response without an item keeps the old one, which is still
                        // re-rendered.
                        if (response.item != null) {
                            scheduleItem = response.item;
                            itemId = scheduleItem.getId();
                        }
                        if (scheduleItem != null) {
                            addEvents();
                            updateView();
                        }

                            // Only the SPOT_BOOKING result passes true. selectedButtonTag holds the
                            // pressed button's index, or the last one when the spot picker was
                            // used. That button of the reloaded list restarts its action chain; a
                            // reload without it only hides the wheel.
                            if (isSelectAction && selectedButtonTag >= 0 && selectedButtonTag < scheduleItem.scheduleButtons.size()){
                                selectiodButton = scheduleItem.scheduleButtons.get(selectedButtonTag);
                                selectiodButton.createActions();
                                executeButtonActions();
                            }else {
                                hideProgressWheel(true);
                            }

                        // Each successful fetch logs an open event carrying this request's
                        // details.
                        logClassDetailOpen(request);
                    }
                });
            }

            @Override
            public void onErrorResponse(@NonNull SLApiClient request, @NonNull MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // The cast expects an MFBookingRequest. A grantAction on the error goes to
                        // the forced logout flow, and nothing else below runs.
                        MFBookingRequest bookingRequest = (MFBookingRequest) request;
                        if (bookingRequest.grantAction != null) {
                            handleForceLogout(bookingRequest, error);
                        } else {

                            // Error 1007 shows the authentication message with a retry that
                            // fetches again.
                            if (error.getCode() == 1007) {

                                flashMessage = findViewById(R.id.flash_message);
                                flashMessage.setTitleText(getString(R.string.default_user_authentication_error_title));
                                flashMessage.setSubTitleText(getString(R.string.default_user_authentication_description));
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        getScheduleItem(false);
                                        flashMessage.hide(true);
                                    }
                                });
                                flashMessage.present();


                            }
                            // Only a first load that fails shows the full error. Its retry calls
                            // updateView, which refetches by id because the item is still null.
                            if (scheduleItem == null) {
                                showErrorMessage(error.getTitle(), error.getDescription(), true);
                            }
                            KinesisEventLog event = getEventLogger();
                            event.setApiError(error);
                            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_DETAIL_FAILURE.getValue());
                            if (scheduleItem != null && scheduleItem.getId() != null) {
                                event.addHeaderParam("sourceId", scheduleItem.getId());
                                addDetail(scheduleItem, event, isFromEventType, null);
                            } else {
                                event.addHeaderParam("sourceId", itemId);
                            }
                            event.setSLApiDetails(request,false);
                            event.save();
                            event.submit();
                        }
                    }
                });
            }
        }, id);

        // The chosen spot is sent only when one is set; the label is sent only together with a
        // spot.
        if (selectedSpot != null) {
            getItem.selectedSpot = selectedSpot;
            if(selectedSpotLabel != null) {
                getItem.selectedSpotLabel = selectedSpotLabel;
            }
        }
        getItem.userId = memberId;
        getItem.fire();
        // The wheel is shown after firing; each callback hides it on the UI thread.
        showProgressWheel();

    }

    /**
     * Turns the payment web view's result extras into the status request body together with the
     * event id. org.json drops keys whose value is null, so missing extras are left out. The
     * "result" object holds expression and type only when an expression came back; otherwise it is
     * {}.
     */
    public JSONObject getPaymentRequestBody(Intent data) {
        String id = scheduleItem != null ? scheduleItem.getId() : itemId;

        String url = data.getStringExtra("url");
        String expr = data.getStringExtra("expr");
        String ssoTemplate = data.getStringExtra("ssoTemplate");
        String paymentMeta = data.getStringExtra("paymentMeta");
        String type = data.getStringExtra("type");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("url", url);
            jsonObj.put("ssoTemplate", ssoTemplate);
            jsonObj.put("paymentMeta", paymentMeta);
            jsonObj.put("eventId", id);


            JSONObject resultObj = new JSONObject();
            if (expr != null) {
                try {
                    resultObj.put("expression", expr);
                    resultObj.put("type", type);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            jsonObj.put("result", resultObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Logs payment success or failure with the request details, and the error on failure. The item
     * is passed in rather than read from the field.
     */
    public void sendPaymentKinesisEvent(MFScheduleItem scheduleItem, SLApiClient request, MFResponseError error, Boolean isSuccess) {
        KinesisEventLog event = getEventLogger();

        if (isSuccess) {
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_PAYMENT_SUCCESS.getValue());
            event.setSLApiDetails(request, true);
        } else {
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_PAYMENT_FAILURE.getValue());
            event.setSLApiDetails(request, false);
            event.setApiError(error);
        }

        if (scheduleItem != null && scheduleItem.getId() != null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", scheduleItem != null ? scheduleItem.getId() : itemId);
        }
        event.save();
        event.submit();

    }

    /**
     * Last status returned by the payment status API, kept for refreshAfterPaymentApi.
     */
    protected MFPaymentStatus paymentStatus;
    /**
     * After a payment, reloads the item if the status asks for it and opens its app link. An empty
     * link or the literal text "null" counts as no link.
     */
    public void refreshAfterPaymentApi() {
        if (paymentStatus == null) return;
            if (paymentStatus.getReload()) {
                getScheduleItem(false);
            }

            if (paymentStatus.getApplink() != null && !paymentStatus.getApplink().isEmpty() && !"null".equals(paymentStatus.getApplink())) {
                openAppLink(new DeepLinkInfo
                        (paymentStatus.getApplink()), null);
            }
    }

    /**
     * A "CANCEL" type from the payment web view stops here. A missing type is caught and the
     * status is checked anyway.
     */
    public void getPaymentStatusApi(Intent data) {
        try {
            String value = data.getStringExtra("type");
            if (value.equals("CANCEL")) {
                return;
            }
        } catch (Exception e) {

        }

        JSONObject payLoad = getPaymentRequestBody(data);
        if(payLoad != null && payLoad.length() > 0) {
            MFPaymentStatusApi request = new MFPaymentStatusApi(new SLApiClient.ResultListener<MFPaymentStatusApi>() {
                @Override
                public void onSuccessResponse(@NonNull SLApiClient request, @NonNull MFPaymentStatusApi response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            setResult(NEED_TO_UPDATE,intent);
                            // The stored status is replaced only when the response includes one.
                            if (response.paymentStatus != null) {
                                paymentStatus = new MFPaymentStatus();
                                paymentStatus = response.paymentStatus;
                            }
                            hideProgressWheel(true);
                            sendPaymentKinesisEvent(scheduleItem,request,null,true);

                            // The choice between dialog and animation comes from selectiodButton,
                            // the button that started the payment. A payment from the spot picker
                            // has none and only refreshes.
                            if (!isFinishing() && selectiodButton != null && selectiodButton.showOkButton) {
                                PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                                pDialog
                                        .setTitle(paymentStatus.getTitle())
                                        .setMessage(paymentStatus.getMessage())
                                        .setIcon(R.drawable.ic_check_circle_black_18dp)
                                        .setIconTint(R.color.android_book_yes_color)
                                        .addButton(
                                                "Ok",
                                                R.color.white,
                                                R.color.android_book_yes_color,
                                                new PrettyDialogCallback() {
                                                    @Override
                                                    public void onClick() {
                                                        refreshAfterPaymentApi();
                                                        pDialog.dismiss();
                                                    }
                                                })
                                        .show();
                            } else if (!isFinishing() && selectiodButton != null && selectiodButton.showSuccessAnimation) {
                                setupAnimation();

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        ObjectAnimator alpha = ObjectAnimator.ofFloat(animationView, View.ALPHA, 0.0f, 1.0f);
                                        alpha.setDuration(0);
                                        alpha.start();
                                        refreshAfterPaymentApi();
                                        animationView.setVisibility(View.GONE);
                                    }
                                }, 2000);


                            } else {
                               refreshAfterPaymentApi();
                            }

                        }
                    });
                }
                @Override
                public void onErrorResponse(@NonNull SLApiClient request, @NonNull MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            Intent intent = new Intent();
                            setResult(NEED_TO_UPDATE,intent);
                            sendPaymentKinesisEvent(scheduleItem,request,error,false);
                            // A grantAction on the failed request runs this class's
                            // processGrantAction; otherwise an error dialog offers a reload.
                            MFBookingRequest bookingRequest = (MFBookingRequest) request;
                            if (bookingRequest.grantAction !=null){
                                processGrantAction(bookingRequest.grantAction);

                            }else {
                                PrettyDialog pDialog = new PrettyDialog(MFActivityScheduleDetail.this);
                                pDialog
                                        .setTitle(error.getTitle())
                                        .setMessage(error.getDescription())
                                        .setIcon(R.drawable.ic_error_black_18dp)
                                        .setIconTint(R.color.android_full_badge_red_color)
                                        .addButton(
                                                "Ok",
                                                R.color.white,
                                                R.color.android_book_yes_color,
                                                new PrettyDialogCallback() {
                                                    @Override
                                                    public void onClick() {
                                                        showProgressWheel();
                                                        getScheduleItem(false);
                                                        pDialog.dismiss();

                                                    }
                                                })
                                        .show();
                            }
                        }
                    });
                }
            });


            // The body must be set before firing; the wheel is shown last.
            request.body = payLoad;
            request.fire();
            showProgressWheel();
        }
    }



    /**
     * Wires share, calendar and favourite for the current item, hiding share and calendar when the
     * item disallows them. The favourite button is made usable first and gets its listener only
     * when allowed. Opening from an event type then dims and disables share and favourite.
     */
    private void addEvents() {
        Boolean isShowFavourite = false;
        Button options = (Button) findViewById(R.id.share_button);
        if (scheduleItem != null && scheduleItem.isShowShare) {
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didClickOnShareButton(null);
                }
            });
            options.setAlpha(1.0f);
            options.setClickable(true);
            options.setVisibility(View.VISIBLE);
        } else {
            options.setVisibility(View.GONE);
        }

        Button addTo = (Button) findViewById(R.id.add_to_calendar_button);
        if (scheduleItem != null && scheduleItem.isShowAddToCal) {
            addTo.setVisibility(View.VISIBLE);
            addTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didClickOnAddToCalendar(null);
                }
            });




        } else {
            addTo.setVisibility(View.GONE);
        }

        if (getMFModule() == null ) {
            isShowFavourite = isShowFavourites;
        } else {
            isShowFavourite = scheduleItem != null ? scheduleItem.isShowFavourite : false;
        }

        // Found as a Button here; the same view is cast to ToggleButton in
        // updateHorizontalButtons.
        Button favourite = (Button) findViewById(R.id.favourites_button);
        {
            favourite.setAlpha(1.0f);
            favourite.setClickable(true);
        }
        if (isShowFavourite) {
            favourite.setVisibility(View.VISIBLE);
            favourite.setAlpha(1.0f);
            favourite.setEnabled(true);
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didClickOnFavorite();
                }
            });

        }

        if (isFromEventType) {
            if(options != null) {
                options.setAlpha(0.5f);
                options.setEnabled(false);
            }

            favourite.setAlpha(0.5f);
            favourite.setEnabled(false);
        }

    }





    /**
     * Set by the first error shown here or in getScheduleItem. processGrantAction's cancel path
     * uses it only if an earlier error has set it.
     */
    private FlashMessage flashMessage;
    /**
     * Fills the flash message with the given title and text, each kept as it was when null. With
     * isRefresh, a retry hides it and re-renders, which refetches when no item is loaded; without
     * it, the button is hidden.
     */
    private void showErrorMessage(String title, String message, boolean isRefresh) {
        flashMessage = findViewById(R.id.flash_message);
        if (title != null) {
            flashMessage.setTitleText(title);
        }
        if (message != null) {
            flashMessage.setSubTitleText(message);
        }
        if (isRefresh) {
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    flashMessage.hide(true);
                    updateView();
                }
            });
        } else {
            flashMessage.hideButton();
        }
        flashMessage.present();
    }

    /**
     * Sends an activity log with the return URL, the booking and session ids when an item exists,
     * and the module's scope and id when there is a module.
     */
    private void sendLog(GSErrorLog.GSActivityLogTypes type, String rUrl) {

        GSLogApi logApi = new GSLogApi(null, type);
        com.albelix.module.Module module = getModule();
        logApi.addParam("rURL", rUrl);
        if (scheduleItem != null) {
            logApi.addParam("bookingId", scheduleItem.getMyBookingId());
            logApi.addParam("sessionId", scheduleItem.getId());
        }
        if (module != null) {
            logApi.addParam("scopeId", getModule().getParam1());
            logApi.addParam("mod", getModule().getId());
        }
        logApi.fire();
    }

    /**
     * Same parameters as sendLog, plus the error text under "err".
     */
    private void sendErrorLog(GSErrorLog.GSActivityLogTypes type, String errMsg, String rUrl) {
        GSLogApi logApi = new GSLogApi(null, type);
        com.albelix.module.Module module = getModule();
        logApi.addParam("err", errMsg);
        if (scheduleItem != null) {
            logApi.addParam("bookingId", scheduleItem.getMyBookingId());
            logApi.addParam("sessionId", scheduleItem.getId());
        }
        logApi.addParam("rURL", rUrl);
        if (module != null) {
            logApi.addParam("scopeId", getModule().getParam1());
            logApi.addParam("mod", getModule().getId());
        }
        logApi.fire();
    }


    /**
     * Logs a confirmed share; channel and URL are sent as null because the chooser does not report
     * them.
     */
    private void sendSuccessShareEvent() {
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_SESSION_SHARE_SUCCESS.getValue());
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        event.addBodyParam("sharedChannel", null);
        event.addBodyParam("shareUrl", null);
        event.addHeaderParam("confirmed", true);
        event.save();
        event.submit();
    }

    /**
     * Same fields as the success event, but with the cancelled type.
     */
    private void sendFailureShareEvent() {
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_SESSION_SHARE_CANCELLED.getValue());
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        event.addBodyParam("sharedChannel", null);
        event.addBodyParam("shareUrl", null);
        event.addHeaderParam("confirmed", true);
        event.save();
        event.submit();
    }

    /**
     * Logs a confirmed calendar insert after the calendar screen returns.
     */
    private void sendSuccessCalendarEvent() {
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_ADD_TO_CALENDAR_SUCCESS.getValue());
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        event.addHeaderParam("confirmed", true);
        event.save();
        event.submit();
    }

    /**
     * Logged when no activity can handle the calendar insert.
     */
    private void sendFailureCalendarEvent() {
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_ADD_TO_CALENDAR_FAILURE.getValue());
        if (scheduleItem != null && scheduleItem.getId()!= null) {
            event.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, event, isFromEventType, null);
        } else {
            event.addHeaderParam("sourceId", itemId);
        }
        event.save();
        event.submit();
    }


    private void checkCalendarEvent() { }

    @Override
    public void didClickCartIcon() {
        // The base class reads programId, so it is set to this item's program before the cart
        // opens.
        programId = scheduleItem.getProgramId();
        super.didClickCartIcon();
    }

    /**
     * After the base handling, LicenceCheckManager processes the grant. Success marks the login
     * and resumes the chain if a button is waiting, or else reloads. A cancel shows the licence
     * failure with a retry that does the same, using an existing flash message.
     */
    @Override
    public void processGrantAction(LicenceResponse response) {
        super.processGrantAction(response);
        LicenceCheckManager.getInstance().processGrantAction(MFActivityScheduleDetail.this, response, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse response) {
                Log.d("WWWWWW","onGrantActionSuccess");
                if (selectiodButton != null) {
                    isLoginSuccess = true;
                    if (selectiodButton.getNextAction() != null) {
                        EventScheduleButtonAction action = selectiodButton.getNextAction();
                        executeButtonActions();
                    } else {
                        getScheduleItem(false);
                    }
                } else {
                    getScheduleItem(false);
                }
            }
            @Override
            public void onLicenceCancel() {
                if (flashMessage != null) {
                    flashMessage.setTitleText(getString(R.string.mf_class_licence_check_failed_title));
                    flashMessage.setSubTitleText(getString(R.string.mf_class_licence_check_failed));
                    flashMessage.showRetryButton();
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage message) {
                            flashMessage.hide(true);
                            if (selectiodButton != null) {
                                if (selectiodButton.getNextAction() != null) {
                                    EventScheduleButtonAction action = selectiodButton.getNextAction();
                                    executeButtonActions();
                                } else {
                                    getScheduleItem(false);
                                }
                            } else {
                                getScheduleItem(false);
                            }
                        }
                    });
                    flashMessage.present();
                }
                hideProgressWheel(true);
            }
            @Override
            public void showUserMessage(String title, String message) {}

            @Override
            public void showLoader(boolean show) {
                if (show) {
                    showProgressWheel();
                } else {
                    hideProgressWheel(true);
                }
            }

            @Override
            public void onGrantAction(@NonNull String link) {
                DeepLinkInfo linkInfo = new DeepLinkInfo(link);
                linkInfo.isLicenceCheck = true;

                openAppLink(linkInfo, null);
            }

            @Override
            public void openPayWall(@NonNull String payWallUrl) {

            }
        });
    }

    /**
     * A small OK dialog built from a title and message passed as fragment arguments.
     */
    public static class PaymentSuccessInfo extends DialogFragment {

        /**
         * Builds the PaymentSuccessInfo nested in GSActivityScheduleDetails, not this class, and
         * stores title and message in its arguments bundle.
         */
        public static GSActivityScheduleDetails.PaymentSuccessInfo newInstance(String title, String message) {
            GSActivityScheduleDetails.PaymentSuccessInfo dialog = new GSActivityScheduleDetails.PaymentSuccessInfo();
            Bundle bundle = new Bundle();
            bundle.putString("title",title);
            bundle.putString("message",message);
            dialog.setArguments(bundle);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // getArguments must hold the bundle from newInstance; a fragment made without it has
            // no arguments to read.
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK handler only reads and compares the fragment tag; the dialog closes
                    // on the button as AlertDialog does.
                    String tag = PaymentSuccessInfo.this.getTag();
                    tag.equals("pay_success");
                }
            }).create();
        }
    }


}
