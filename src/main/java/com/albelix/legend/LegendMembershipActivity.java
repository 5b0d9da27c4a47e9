/*
 * Shows a membership card built from the stored Legend user's metadata JSON: full name, membership
 * type and number, a Code 39 barcode sized to the screen width, and a banner image loaded with
 * Glide. onCreate fills the card from the stored user, then asks the server for the current
 * contact; a successful response reruns loadRealmData, and a failed one shows an error panel only
 * when the stored user has no metadata. The isLoading flag keeps at most one request in flight and
 * is cleared on the UI thread at the end of each callback. While the activity is in front, the
 * system brightness is raised to 255 and the user's earlier level is written back on pause or
 * destroy. On Android 6.0 and later this needs the write-settings permission, which the activity
 * asks for through a dialog.
 */
package com.albelix.legend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCurrentContactRequest;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.ServerLogRequest;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendMembershipActivity extends LegendBaseActivity {
    FlashMessage flashMessage;
    RelativeLayout membershipFrame;
    private AppUser user;
    /**
     * Screen width in pixels, read in onCreate; the barcode bitmap is drawn 150 px narrower than
     * this.
     */
    int width;
    /**
     * Set true just before a request is fired and reset to false at the end of both the success
     * and error runnables, so calls made meanwhile return without firing a second request.
     */
    Boolean isLoading = false;

    /**
     * Holds the system brightness read before this screen first raised it, so it can be written
     * back on pause and destroy.
     */
    int brightness = 0;

    /**
     * Makes the permission dialog appear at most once per activity instance, even though every
     * setBrightness call checks the permission again.
     */
    Boolean permissionShown = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        showCartMenu = false;
        setContentView(R.layout.legend_membership_activity);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);

        membershipFrame = (RelativeLayout) findViewById(R.id.legend_membership_frame);
        ActionBarUtils.setActionBar(this,true);
        this.getActiveActionBar().setTitle(this.getModule().getName());
        this.updateActionBar();

        // Must run before loadRealmData, because the barcode width is taken from this measurement.
        DisplayMetrics metrics =new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        // Fills the card at once from stored data, so the card can show before the network
        // answers.
        loadRealmData();

        // If loadRealmData has already fired a request because the stored user had no metadata,
        // this call returns at once while isLoading is still true.
        loadDataFromServer();
    }

    /**
     * Without a Legend credential only the login prompt is shown. Otherwise it hides the wheel and
     * flash panel and fills the card from stored metadata, or starts a server load when the stored
     * user has none.
     */
    private void loadRealmData(){
        if(!hasLegendCredential()){
            showLoginFlashMessage();
        } else{
            hideProgressWheel(true);
            flashMessage.hide(true);
            membershipFrame.bringToFront();
            AppUser u = getLegendUser();

            if (u != null) {
                user = u;
                if(u.getMetaData() != null) {
                    ImageView banner =(ImageView) findViewById(R.id.legend_membership_banner);
                    ImageView barcodeImage = (ImageView) findViewById(R.id.legend_barcode);

                    JSONObject metaData = null;
                    try {
                        metaData = new JSONObject(user.getMetaData());

                        TextView barcodeNumberTextView = (TextView) findViewById(R.id.legend_barcode_number);

                        TextView usernameTextView = (TextView) findViewById(R.id.legend_membership_username);
                        TextView membershipNumberTextView = (TextView) findViewById(R.id.legend_membership_number);
                        TextView membershipTypeTextView = (TextView) findViewById(R.id.legend_membership_type);

                        // getString throws when a key is missing, so the catch decides the name:
                        // firstName "Jo" and lastName "Ray" give "Jo Ray", only "Jo" gives "Jo",
                        // and a missing firstName leaves the name empty because lastName is never
                        // read.
                        String firstName = "";

                        try{
                            if(   metaData.getString("firstName") != null  ){
                                firstName = metaData.getString("firstName");
                            }

                            if(   metaData.getString("lastName") != null  ){
                                firstName = firstName + " " + metaData.getString("lastName");
                            }
                        }catch(Exception e){}

                        usernameTextView.setText(firstName);

                        // A missing membership object throws here and the outer catch skips every
                        // card field. Name and memberNo have their own try blocks, so either one
                        // missing leaves the other untouched.
                        try{
                            if( metaData.getJSONObject("membership") != null ) {
                                JSONObject membership = metaData.getJSONObject("membership");


                                try {
                                    if (membership.getString("name") != null) {
                                        membershipTypeTextView.setText(membership.getString("name"));
                                    }
                                } catch (Exception e) {
                                }

                                try {
                                    if (membership.getString("memberNo") != null) {
                                        // For memberNo "123" the view shows "No: 123".
                                        membershipNumberTextView.setText("No: " + membership.getString("memberNo"));
                                    }
                                } catch (Exception e) {
                                }

                                // A missing barcode is caught by the outer catch, after type and
                                // number have already been set.
                                if (membership.getString("barcode") != null) {
                                    // Upper-cased because standard Code 39 encodes only upper-case
                                    // letters, digits and a few symbols.
                                    String barcode =  membership.getString("barcode").toUpperCase();
                                    barcodeNumberTextView.setText(barcode);

                                    // If the encoder rejects the value, the error is logged and
                                    // the barcode number text still shows without an image.
                                    try {
                                        BarcodeEncoder encoder = new BarcodeEncoder();
                                        // Sizing example: on a 1080 px wide screen the bitmap is
                                        // 930 by 150 px. The local width shadows the field.
                                        int height  = 150;
                                        int width = this.width - 150;
                                        Bitmap bitmap = encoder.encodeBitmap(barcode, BarcodeFormat.CODE_39, width,height);
                                        barcodeImage.setImageBitmap(bitmap);
                                    } catch(Exception e){
                                        Log.d("error",e.toString());
                                    }

                                }
                            }
                        } catch (Exception e){
                        }
                    } catch (JSONException e) {
                        // Malformed metadata skips every text view, but the banner below still
                        // loads because it sits after this catch.
                        e.printStackTrace();
                    }

                    // The banner path from the Legend module is appended to the active host string
                    // to form the image URL.
                    Uri imageURL =  Uri.parse(Preferences.getActiveHost(App.instance()) + getLegendModule().getBannerImage())  ;

                    // Glide refuses to start a load for a destroyed activity, so the request is
                    // skipped when this screen is already finishing or gone.
                    if ( !this.isFinishing() && !this.isDestroyed() ) {
                        Glide.with(this)
                                .asBitmap()
                                .load(imageURL)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The bitmap may arrive after the load was started, so it
                                        // is written straight into the banner view captured above.
                                        if(banner != null){
                                            banner.setImageBitmap(resource);
                                        }
                                    }
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    }
                }else{
                    // The stored user exists but has no card data yet, so the wheel stays up until
                    // the server response arrives.
                    showProgressWheel();
                    loadDataFromServer();
                }
            }
        }
    }

    /**
     * Fetches the current contact with a GET request for this module's provider. Both callbacks
     * switch to the UI thread because they touch views and the isLoading flag.
     */
    private void loadDataFromServer(){
        // Returns quietly without a credential; loadRealmData has already shown the login prompt
        // in that case.
        if(!hasLegendCredential()){
            return;
        }
         try {
             if (isLoading == true) {
                 return;
             }
             isLoading = true;
             LegendCurrentContactRequest req = new LegendCurrentContactRequest(
                     Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<BaseApiClient>() {


                 @Override
                 public void onSuccessResponse(BaseApiClient request, BaseApiClient responseObject) {
                     LegendMembershipActivity.this.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // This runs while isLoading is still true. If the stored user still
                             // has no metadata, the call back into loadDataFromServer returns at
                             // once instead of firing another request in a loop.
                             loadRealmData();
                             hideProgressWheel(true);

                             // Logs a success event with the request URL and duration and a fixed
                             // status of 200, then saves it before submitting it.
                             KinesisEventLog evt = getEventLoggerForRequest((LegendBaseRequest) request);
                             evt.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_CURRENT_CONTACT_SUCCESS.getValue());
                             evt.addHeaderParam("sourceId", null);
                             evt.addApiParam("url", request.getUrl());
                             evt.addApiParam("duration", request.getExecutionTime());
                             evt.addApiParam("url", request.getUrl());
                             evt.addApiParam("success", true);
                             evt.addApiParam("httpStatus", 200);
                             evt.save();
                             evt.submit();

                             isLoading = false;

                         }
                     });


                 }

                 @Override
                 public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                     LegendMembershipActivity.this.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {

                             hideProgressWheel(true);

                             // The login flow starts only when the server rejects the session and
                             // no credential is stored; any other error falls through to the panel
                             // below.
                             if( error.getCode() == LegendBaseRequest.ERROR_NOT_AUTHENTICATED && ! hasLegendCredential()){
                                 showLoginFlashMessage();
                                 callLogin();
                             } else {
                                 // The error panel appears only when there is no stored metadata,
                                 // so a card already on screen stays visible after a failed
                                 // refresh.
                                 AppUser au = getLegendUser();
                                 if (au != null) {
                                     if(au.getMetaData() == null) {
                                         flashMessage.setTitleText(error.getTitle());
                                         flashMessage.setSubTitleText(error.getDescription());
                                         // The button is hidden first, and only codes other than
                                         // 1008 get retry text, an icon and a listener.
                                         flashMessage.hideButton();
                                         if (error.getCode() != 1008) {
                                             flashMessage.setReTryButtonText(getString(R.string.re_try));
                                             flashMessage.showButtonIcon();
                                             flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                                 @Override
                                                 public void onClicked(FlashMessage fMessage) {
                                                     // Retry hides the panel and starts a new load;
                                                     // isLoading is already false by the time the user
                                                     // can tap.
                                                     try {
                                                         flashMessage.hide(true);
                                                         loadDataFromServer();
                                                     } catch (Exception e) {
                                                     }
                                                     flashMessage.hide(true);
                                                 }
                                             });
                                         }

                                         flashMessage.present();
                                     }
                                 }
                             }

                             // The failure event carries the API error along with the duration and
                             // URL, and is saved and then submitted.
                             KinesisEventLog evt = getEventLoggerForRequest((LegendBaseRequest) request);
                             evt.setApiError( error );
                             evt.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_CURRENT_CONTACT_FAILURE.getValue());
                             evt.addHeaderParam("sourceId", null);
                             evt.addApiParam("duration", request.getExecutionTime());
                             evt.addApiParam("url",request.getUrl());
                             evt.save();
                             evt.submit();

                             isLoading = false;
                         }
                     });

                 }
             });
                 req.setRequestMethod(BaseApiClient.METHOD_GET);
                 req.providerId = this.getModule().getProviderIdAsString();
                 req.fire();
                 } catch (NullPointerException e){}
    }

    /**
     * Turns the flash panel into a login prompt whose button starts the login flow. Any exception
     * here is ignored, so the prompt may not appear.
     */
    public void showLoginFlashMessage(){
        try
        {
            flashMessage.setTitleText(getString(R.string.legend_membership_card_login_info));
            flashMessage.setButtonText(getString(R.string.legend_membership_card_login));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage fMessage) {
                    try {
                        callLogin();}catch ( Exception e){}
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        } catch (Exception e){
        }
    }

    /**
     * After login the stored contact members are cleared and the card is rebuilt. loadRealmData
     * hides the wheel shown here unless the user still lacks metadata, in which case it shows the
     * wheel again and requests fresh data.
     */
    @Override
    public void loginDidCompleted( AppUser user) {
        super.loginDidCompleted(user);
        App.instance().clearLegendContactMembers();
        flashMessage.hide(false);
        this.showProgressWheel();
        loadRealmData();
        loadDataFromServer();
    }

    @Override
    public void loginDidFailed(){
        super.loginDidFailed();
        showLoginFlashMessage();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Writes back the level saved when this screen raised the brightness. When nothing was
        // saved, brightness is 0 and setBrightness changes nothing.
        setBrightness(brightness);
        // Cleared so the next return captures the level the user may have set meanwhile.
        brightness = 0;
    }

    @Override
    public void onResume(){
        super.onResume();
        // 255 is the top of the system brightness scale, 0 to 255, so the barcode shows at full
        // brightness.
        setBrightness(255);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume follows and writes 255 again; the saved level is kept because brightness is no
        // longer 0.
        setBrightness(255);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // After an onPause that already wrote the level back, brightness is 0 here and this call
        // does nothing.
        setBrightness(brightness);
    }

    /**
     * A value of 0 is never written. Example: with the user at 100, onResume saves 100, writes 255
     * and sets the window to 255/255 = 1.0; onPause then writes 100 and sets the window to
     * 100/255, about 0.39.
     */
    public void setBrightness(int brightnessValue){
        if(checkSystemWritePermission() && brightnessValue != 0){
            try
            {

                // The brightness field doubles as an "original level not yet saved" flag. It
                // captures the user's level on the first real change after onCreate or onPause,
                // before 255 overwrites it, so the later restore puts that level back.
                if(brightness == 0)
                    brightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

                // The system setting is changed first, then read back, so the window matches the
                // value actually stored.
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,brightnessValue);

                int cur_brightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                // Window brightness uses a 0 to 1 scale, so the 0 to 255 system value is divided
                // by 255.
                lp.screenBrightness = cur_brightness / (float)255;
                this.getWindow().setAttributes(lp);
            }
            catch (Exception e) {
            }
        }

    }

    /**
     * Before Android 6.0 the WRITE_SETTINGS permission is granted at install, so it returns true.
     * On later versions a missing grant returns false and opens the permission dialog.
     */
    private boolean checkSystemWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.System.canWrite(this)){
                return true;
            }else{
                openAndroidPermissionsMenu();
                return false;
            }
        }
        return true;
    }

    private void openAndroidPermissionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionShown) {
            permissionShown = true;

            new AlertDialog.Builder(this)
                    .setMessage(R.string.Legend_membershipcard_brightness_message)

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI opens the write-settings page for this app rather
                            // than the general list.
                            intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                            LegendMembershipActivity.this.startActivity(intent);
                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(R.string.legend_cancel_title_with_no_implication, null)
                    .show();
        }
    }

}
