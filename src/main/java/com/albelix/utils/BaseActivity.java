/*
 * Screens built on this class share four things. A source is read from the intent and tagged onto
 * logs and onto screens opened by links. Showing the screen is logged once. A full-screen progress
 * overlay is created lazily. App links are routed through deepLinkTarget, which subclasses can
 * extend. The dialog helpers, the app-rating prompt and callDeepAction build on the same progress
 * wheel and UI-thread handling.
 */
package com.albelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albelix.achievements.presentation.AchievementDetailActivity;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.mfClass.MFActivityScheduleDetail;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.BaseActionBarActivity;
import com.albelix.myfitapplib.Preferences;
import com.albelix.news.NewsDetailActivity;
import com.albelix.personalComm.MessageListActivity;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.views.PrettyDialog;
import com.albelix.views.PrettyDialogCallback;
import de.appsonair.android.utils.YesCancelDialog;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Base of the app's screens: the progress wheel, the event logger, the screen's source and the
 * routing of the app's own links.
 */
public class BaseActivity extends BaseActionBarActivity {

    protected boolean showCartMenu = true;
    /**
     * Never null after onCreate, so onStart and getEventLogger can read it without creating one.
     */
    protected SourceInfo sourceInfo;
    private ServerLogRequest.EventType logEventType;
    /**
     * Per instance: a recreated screen is a new instance and logs its opening again.
     */
    private boolean openLogged = false;
    /**
     * Built on first show and reused afterwards; hiding sets it to GONE and leaves it in the view
     * tree.
     */
    private LinearLayout progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openAppLink writes this extra when it is given a source.
        sourceInfo = Parcels.unwrap(getIntent().getParcelableExtra("SourceInfo_PARCEL_KEY"));
        if (sourceInfo == null) {
            sourceInfo = new SourceInfo();
        }
    }

    /** The screen's log type: the screen's opening is logged once, when it first starts. */
    public void setLogEventType(ServerLogRequest.EventType type) {
        this.logEventType = type;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setLogEventType must run before the first onStart, e.g. in onCreate; a type set later is
        // logged at the next start.
        if (logEventType != null && !openLogged) {
            openLogged = true;
            Club club = Config.getInstance().getActiveClub();
            // The club id is passed as null when no club is active.
            LogManager.logEvent(logEventType, getModule(), club == null ? null : Integer.valueOf(club.getId()),
                    EventSourceType.NATURAL, null, sourceInfo.getMeta1(), null);
        }
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public boolean isSubscribedClub() {
        return Config.getInstance().getActiveClub() != null;
    }

    /**
     * A new logger on each call; the source headers are added only when the source has an id.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog logger = new KinesisEventLog();
        if (sourceInfo != null && sourceInfo.getSourceId() != null) {
            logger.addHeaderParam("sourceTypeId", sourceInfo.getSourceType());
            logger.addHeaderParam("sourceId", sourceInfo.getSourceId());
        }
        return logger;
    }

    public void showProgressWheel() {
        showProgressWheelWithText(null);
    }

    public void showProgressWheelWithText(String text) {
        // The overlay is laid over the whole content frame.
        if (progressWheel == null) {
            progressWheel = new LinearLayout(this);
            progressWheel.setOrientation(LinearLayout.VERTICAL);
            progressWheel.setGravity(Gravity.CENTER);
            // Being clickable, the overlay takes taps so the views beneath can't be used while it
            // shows.
            progressWheel.setClickable(true);
            progressWheel.addView(new ProgressBar(this));
            TextView label = new TextView(this);
            label.setId(R.id.progress_wheel_text);
            progressWheel.addView(label);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressWheel,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ((TextView) progressWheel.findViewById(R.id.progress_wheel_text)).setText(text);
        // Views added to the content after the overlay was built would otherwise cover it.
        progressWheel.bringToFront();
        progressWheel.setVisibility(android.view.View.VISIBLE);
    }

    public boolean isProgressWheelShown() {
        // False before the first show, since the overlay doesn't exist yet.
        return progressWheel != null && progressWheel.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * @param animated the flows pass true when they end and false before they go on; the wheel
     *                 goes at once either way
     */
    public void hideProgressWheel(boolean animated) {
        if (progressWheel != null) {
            // The animated flag is not read; both values hide the wheel at once.
            progressWheel.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Shows the title and subtitle on the flash message, with a retry button that runs retry, or
     * without a button when retry is null.
     */
    public void showFlashMessage(FlashMessage flashMessage, String title, String subTitle, final Runnable retry) {
        flashMessage.setTitleText(title);
        flashMessage.setSubTitleText(subTitle);
        if (retry == null) {
            flashMessage.hideButton();
        } else {
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    // Runs on every click; the flash message is not dismissed here.
                    retry.run();
                }
            });
        }
        flashMessage.present();
    }

    /**
     * Opens the screen that a link of the app names (scheme://&lt;screen&gt;/&lt;id&gt; or a universal
     * link https://&lt;host&gt;/&lt;screen&gt;/&lt;id&gt;), with the id in "detail_view_article_id".
     */
    public void openDeepLink(String url) {
        // With no source, the opened screen falls back to an empty SourceInfo in its onCreate.
        openAppLink(new DeepLinkInfo(url), null);
    }

    /** As openDeepLink; the opened screen gets the source, when there is one. */
    public void openAppLink(DeepLinkInfo info, SourceInfo source) {
        Class<?> target = deepLinkTarget(info.getScreen());
        // A screen name that deepLinkTarget doesn't know only logs a warning, so nothing opens.
        if (target == null) {
            Log.w("BaseActivity", "no screen for " + info.getDeepLinkUrl());
            return;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("detail_view_article_id", info.getId());
        if (source != null) {
            // Stored under the key that onCreate reads, so the opened screen logs with this
            // source.
            intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(source));
        }
        startActivity(intent);
    }

    /** The error's title and description in a red dialog; OK closes it. */
    public void showErrorDialogPretty(MFResponseError error, Activity activity) {
        final PrettyDialog dialog = new PrettyDialog(activity);
        dialog.setTitle(error.getTitle()).setMessage(error.getDescription()).setIcon(R.drawable.ic_error_black_18dp)
                .setIconTint(R.color.android_full_badge_red_color)
                .addButton(getString(R.string.OK), R.color.white, R.color.android_book_yes_color, new PrettyDialogCallback() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** A question with two answers; only the positive one has a listener. */
    public void showDialogWithOption(String title, String message, int positiveText, int negativeText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, null).show();
    }

    /** After a happy moment (a booking, a share) the app asks once, ever, for a rating in the store. */
    public void didTriggerAppRatingEvent(String trigger, Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("app_rating", MODE_PRIVATE);
        if (preferences.getString("askedAfter", null) != null) {
            return;
        }
        // Saved before the dialog shows, so a cancelled dialog still counts and the question is
        // never repeated; the stored value is the trigger that asked.
        preferences.edit().putString("askedAfter", trigger).apply();
        YesCancelDialog.show(activity, getString(R.string.app_rating_title), getString(R.string.app_rating_message), new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }

    /**
     * Names are matched exactly and are case-sensitive; null or unknown names give null.
     * Subclasses override this to add screens.
     */
    protected Class<?> deepLinkTarget(String screen) {
        if ("news".equals(screen)) {
            return NewsDetailActivity.class;
        }
        if ("achievement".equals(screen)) {
            return AchievementDetailActivity.class;
        }
        if ("class".equals(screen)) {
            return MFActivityScheduleDetail.class;
        }
        if ("conversation".equals(screen)) {
            return MessageListActivity.class;
        }
        return null;
    }

    /**
     * Runs an action of the app API that a message offers: the parameters are posted to
     * /deepAction/&lt;action&gt;, then the message template of the outcome ("success" or "failure") shows.
     */
    public void callDeepAction(String action, JSONObject parameters, final JSONObject messageTemplates) {
        // Encoding the action keeps slashes or spaces in it inside one path segment.
        MFBaseRequest request = new MFBaseRequest(Preferences.getActiveHost(App.instance()) + "/deepAction/" + Uri.encode(action),
                new BaseApiClient.Listener<JSONObject>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient request, JSONObject response) {
                        // Without a "success" template the message is empty, since optString
                        // defaults to "".
                        showDeepActionResult(messageTemplates.optString("success"));
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                        // Without a "failure" template the server error's description is shown.
                        showDeepActionResult(messageTemplates.optString("failure", error.getDescription()));
                    }
                });
        request.setRequestMethod(BaseApiClient.METHOD_POST);
        request.postParams = parameters;
        // Shown before the request starts; showDeepActionResult hides it on either outcome.
        showProgressWheel();
        request.fire();
    }

    private void showDeepActionResult(final String message) {
        // The wheel and dialog are changed on the UI thread, whatever thread the listener runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressWheel(true);
                new AlertDialog.Builder(BaseActivity.this).setMessage(message).setPositiveButton(R.string.ok, null).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button finishes this screen and returns to whatever opened it, rather than to
            // a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
