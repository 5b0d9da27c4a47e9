package com.albelix.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.beacon.MFBeaconManager;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.BluetoothUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.NotificationUtils;
import com.albelix.utils.UserConsent;
import com.nex3z.notificationbadge.NotificationBadge;

import de.appsonair.android.utils.YesCancelDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class HomeFragment extends HomeBaseFragment {

    private static final String TAG = HomeFragment.class.getName();
    NotificationBadge notificationBadge;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflate) {
        // Clearing first stops items from piling up when the menu is created again.
        menu.clear();

        inflate.inflate(R.menu.conversation, menu);

        super.onCreateOptionsMenu(menu, inflate);
        final MenuItem menuItem = menu.findItem(R.id.conversation_action_button);
        View actionView = menuItem.getActionView();
        notificationBadge = (NotificationBadge)actionView.findViewById(R.id.message_badge);
        actionView.setContentDescription("conversation");
        // A custom action view takes the item's clicks, so the click is forwarded to
        // onOptionsItemSelected by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        // setupBadge in onStart does nothing while the menu is not yet inflated, so the cached
        // count is applied here once the badge view exists.
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);

        // Visibility is also set in onPrepareOptionsMenu so it follows config changes. If Config
        // throws, the error is logged and the item keeps its current visibility.
        try {
            boolean shouldEnablePersonalCommunication = Config.getInstance().isEnabledPersonalComm();
            menu.findItem(R.id.conversation_action_button).setVisible(shouldEnablePersonalCommunication);
        } catch (Exception e) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            boolean shouldEnablePersonalCommunication = Config.getInstance().isEnabledPersonalComm();
            menu.findItem(R.id.conversation_action_button).setVisible(shouldEnablePersonalCommunication);
        } catch (Exception e) {
            Log.e(TAG, "onPrepareOptionsMenu error");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before loading means each re-open triggers only one reload,
                // even if onResume runs again within the second. A screen left within the second
                // loads nothing.
                if (isAdded() && Config.getInstance().getAppReOpenedEventPending()) {
                    Config.getInstance().setAppReOpenedEventPending(false);
                    loadHomeScreen();
                }
            }
        }, 1000L);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.conversation_action_button) {
            return super.onOptionsItemSelected(item);
        }
        Intent conversation = new Intent(getActivity(), ConversationsListActivity.class);
        getActivity().startActivity(conversation);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Club currentActiveClub = Config.getInstance().getActiveClub();

        // With no active club the title is left unchanged.
        try {
            setTitle(currentActiveClub.getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // forceRefresh is passed to HomeRequest. It is reset after a successful load, or
                // when going offline with nothing loaded.
                forceRefresh = true;
                loadHomeScreen();
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).showProgressWheel();
        // delay the first load so the scroll view has been measured
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The app-open event is sent at most once per pending flag, and always before the
                // first home load.
                if (Config.getInstance().getAppOpenedEventPending()) {
                    Config.getInstance().setAppOpenedEventPending(false);
                    Config.getInstance().sendAppOpenEvent();
                }

                // A screen left within the second loads nothing.
                if (isAdded()) {
                    loadHomeScreen();
                }
            }
        }, 1000L);
    }

    private void setupBadge(int unreadCount) {
        if (notificationBadge == null) {
            return;
        }
        // A count of 0 hides the badge, and counts over 99 are capped. For example, 7 shows "7"
        // and 150 shows "99+". Before the menu exists the call does nothing.
        if (unreadCount == 0) {
            notificationBadge.clear(true);
        } else {
            String displayMessage ;
            if(unreadCount > 99){
                displayMessage = "99+";
            } else {
                displayMessage = String.valueOf(unreadCount);
            }
            notificationBadge.setText(displayMessage,true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
        setupBadge(AppSyncConversationMessageProvider.getInstance().lastUpdatedTotalUnreadCount);
        Disposable disposable = AppSyncConversationMessageProvider.getInstance().totalUnreadCount
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("RX", "Throwable " + throwable.getMessage());
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer integer) throws Exception {
                        // Badge updates touch views, so they are posted to the UI thread. The
                        // subscription lasts from onStart until onStop clears it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupBadge(integer);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logged by doOnError above; handled here so it ends the stream quietly.
                    }
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes the subscriptions but leaves the container reusable, so the next
        // onStart can add to it again.
        compositeDisposable.clear();
    }

    @Override
    public void reloadPage() {
        swipeRefreshLayout.setRefreshing(true);
        loadHomeScreen();
    }

    /**
     * Handles the result of the config sync.
     */
    BaseApiClient.Listener syncResponse = new BaseApiClient.Listener<Config>() {

        @Override
        public void onSuccessResponse(BaseApiClient source, Config response) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateActionBar();
                        loadHomeScreen();
                        initBeaconMonitoring();
                    }
                });
            }
        }

        @Override
        public void onErrorResponse(BaseApiClient source, final MFResponseError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // When the sync fails but a club is already active, the stored config is
                        // marked as synced and the home screen loads from it. Without an active
                        // club there is nothing to show, so only the retry message appears.
                        if (Config.getInstance().getActiveClub() != null) {
                            Config.getInstance().updateConfigLastSync();
                            loadHomeScreen();
                        } else {
                            stopLoading();
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    flashMessage.hide(true);
                                    loadHomeScreen();
                                }
                            });
                            flashMessage.present();
                        }
                    }
                });
            }
        }
    };

    /**
     * call sync method to update config, load the home screen and ask permission to show notification
     */
    private void loadHomeScreen() {
        // An expired config with network available only starts a ConfigSync and returns.
        // syncResponse then calls back into this method, so the home API is never fired with a
        // stale config. Offline with modules already loaded keeps the current screen. Offline with
        // nothing loaded clears forceRefresh and still calls the API, so its error path can show
        // the retry message.
        if (Config.getInstance().didExpireConfig() && NetworkUtils.isNetworkAvailable()) {
            ConfigSync fetchNewVersion = new ConfigSync(syncResponse);
            fetchNewVersion.fire();
            return;
        } else if (!NetworkUtils.isNetworkAvailable()) {
            if (null != moduleList) {

                if (isAdded()) {
                    showSnackBar(getString(R.string.home_screen_no_network_toast_message));
                }

                stopLoading();
                //network error
                return;
            }

            forceRefresh = false;
        }

        // These are the scroll view's measured sizes in pixels and are sent as "w" and "h". They
        // are 0 until the view has been laid out.
        viewWidth = scrollView.getMeasuredWidth();
        viewHeight = scrollView.getMeasuredHeight();

        loadHomeApi();

        // The consent prompt takes priority. The settings alert appears only after consent was
        // given and accepted while system notifications are still off. Below API 19 only the
        // prompt can appear.
        if (Config.getInstance().showNotification() && !Config.getInstance().isNotificationUserConsentGiven()) {
            showNotificationConfirmation();
        } else if (Build.VERSION.SDK_INT >= 19 && Config.getInstance().showNotification() && Config.getInstance().getNotificationUserConsent() && !NotificationUtils.isNotificationEnabled()) {
            showUserSettingsAlert();
        }

    }

    /**
     * Handles the home screen API response.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<HomeRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient source, final HomeRequest response) {
            // The callback can arrive after the fragment has been detached, when getActivity() is
            // null. Views are only touched on the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // After the first success moduleList is non-null. loadHomeScreen relies on
                        // this to keep the current screen when offline.
                        moduleList = response.homeTiles;
                        homeLayout = response.homeLayout;

                        updateHomeScreen();
                        stopLoading();

                        forceRefresh = false;
                        updateActionBar();

                        try {
                            ((MainActivity) getActivity()).setHomeUpIndicator();
                        } catch (NullPointerException e) {

                        }

                        Club currentActiveClub = Config.getInstance().getActiveClub();
                        if (currentActiveClub != null) {
                            setTitle(currentActiveClub.getName());
                        }

                        // request any dynamic values if any
                        loadDynamicDataFromServer();

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.addBodyParam("homeScreenId", response.homeScreenId);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        }

        @Override
        public void onErrorResponse(BaseApiClient source, final MFResponseError error) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopLoading();

                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    flashMessage.hide(true);
                                    loadHomeScreen();
                                }
                            });

                            // For the network error, 1006 and the unknown error the retry label
                            // becomes the refresh text. The click still runs the same reload.
                            if (error.getCode() == BaseApiClient.ERROR_NETWORK || error.getCode() == 1006 || error.getCode() == BaseApiClient.ERROR_UNKNOWN) {
                                flashMessage.setReTryButtonText(getString(R.string.HOME_ERR_VIEW_BTN_REFRESH));
                            }

                            flashMessage.present();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The failure event is logged even if presenting the flash message threw.
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.HOME_SCREEN_API_FAILURE.getValue());
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        }
    };

    private void loadHomeApi() {
        HomeRequest homeRequest = new HomeRequest(listener);
        homeRequest.addParam("w", viewWidth);
        homeRequest.addParam("h", viewHeight);
        // Without forceRefresh the request may be served without a fresh fetch. Pull-to-refresh
        // sets the flag to force one.
        homeRequest.setForceRefresh(forceRefresh);
        homeRequest.fire();
    }


    /**
     *  initialize the Beacon monitoring
     */
    private void initBeaconMonitoring() {
        boolean beaconRegionsMonitored = MFBeaconManager.getInstance().getRegionCount() > 0;
        // The Bluetooth prompt is shown at most once: the flag is stored before the dialog opens.
        // Monitoring starts whether or not the user enables Bluetooth.
        if (beaconRegionsMonitored && !BluetoothUtils.isBluetoothEnabled() && !Config.getInstance().getBluetoothWarningShown()) {
            Config.getInstance().setBluetoothWarningShown(true);
            YesCancelDialog.show(getActivity(), getString(R.string.enable_bluetooth_dialog_title), getString(R.string.enable_bluetooth_dialog_message),
                    new Runnable() {
                        @Override
                        public void run() {
                            BluetoothUtils.enableBluetooth();

                        }
                    });
        }

        if (beaconRegionsMonitored) {
            MFBeaconManager.getInstance().startMonitoring();
        }
    }


    /**
     * in case of opening the app for the first ask for permission to sending notification and show alert to confirm
     * in case of opening the app for the prev. install check if app has notification permission or not if not show alert
     */
    private void showNotificationConfirmation() {
        String neutralMessage = App.getLocaleContext().getString(R.string.push_notification_ask_me_later);
        String message = "";
        String button_positive = "";
        String button_negative = "";
        // The "enabled" texts are used only when system notifications are already on and the app
        // was not opened by a fresh install. Below API 19 the message is replaced by the text from
        // the config.
        if (NotificationUtils.isNotificationEnabled() && !Config.getInstance().getAppOpenByInstall()) {
            message = App.getLocaleContext().getString(R.string.push_notification_enabled_user_message);
            button_positive = App.getLocaleContext().getString(R.string.push_notification_enabled_positive_button_text);
            button_negative = App.getLocaleContext().getString(R.string.push_notification_enabled_negative_button_text);
        } else {
            message = App.getLocaleContext().getString(R.string.push_notification_disabled_user_message);
            button_positive = App.getLocaleContext().getString(R.string.push_notification_disabled_positive_button_text);
            button_negative = App.getLocaleContext().getString(R.string.push_notification_disabled_negative_button_text);
        }

        if (Build.VERSION.SDK_INT < 19) {
            message = Config.getInstance().getAPI19PushMessage();
        }


        // The timestamp is stored even when the dialog is skipped because the fragment is not
        // visible.
        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        if (getActivity() != null && isVisible()) {

            AlertDialog ad = new AlertDialog.Builder(getActivity())
                    .setTitle(App.getLocaleContext().getString(R.string.push_notification_tittle))
                    .setMessage(message)
                    .setPositiveButton(button_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Accepting sets both consent and consent-given. The settings alert
                            // follows if system notifications are off, and always below API 19.
                            Config.getInstance().setNotificationUserConsent(true);
                            Config.getInstance().setNotificationUserConsentGiven();
                            Config.getInstance().setAppOpenByInstall(false);
                            fireUserConsent();
                            if (!NotificationUtils.isNotificationEnabled() || Build.VERSION.SDK_INT < 19) {
                                showUserSettingsAlert();                                return;
                            }
                        }
                    })
                    .setNeutralButton(neutralMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This only sends the consent call and leaves consent-given unset, so
                            // the prompt shows again on the next loadHomeScreen.
                            fireUserConsent();
                        }
                    })
                    .setNegativeButton(button_negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining marks consent as given without setting the consent value
                            // to true, so neither dialog appears again.
                            Config.getInstance().setNotificationUserConsentGiven();
                            Config.getInstance().setAppOpenByInstall(false);
                            fireUserConsent();
                        }
                    })
                    .setCancelable(false).create();

            ad.show();

            // stack the buttons vertically, aligned right, so long labels fit
            try {
                Button positive = ad.getButton(DialogInterface.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) positive.getParent();
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                parentParams.gravity = Gravity.RIGHT;
                parent.setOrientation(LinearLayout.VERTICAL);
                positive.setLayoutParams(parentParams);
            } catch (Exception e) {

            }

            try {
                Button negative = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
                LinearLayout parent = (LinearLayout) negative.getParent();
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) negative.getLayoutParams();
                parent.setOrientation(LinearLayout.VERTICAL);
                parentParams.gravity = Gravity.RIGHT;
                negative.setLayoutParams(parentParams);
            } catch (Exception e) {

            }
            try {
                Button neutral = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
                LinearLayout parent = (LinearLayout) neutral.getParent();
                LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) neutral.getLayoutParams();
                parentParams.gravity = Gravity.RIGHT;
                parent.setOrientation(LinearLayout.VERTICAL);
                neutral.setLayoutParams(parentParams);
            } catch (Exception e) {

            }

        }
    }


    private void showUserSettingsAlert() {
        Config.getInstance().setNotificationShownTimestamp(Calendar.getInstance().getTimeInMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Configure Settings")
                .setMessage(getString(R.string.push_notification_enable_settings_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // API 21 and above opens the app's notification settings. Older versions
                        // open the app details page from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            // for Android 5-7
                            intent.putExtra("app_package", App.instance().getApplicationContext().getPackageName());

                            try {
                                intent.putExtra("app_uid", App.instance().getApplicationContext().getPackageManager().getApplicationInfo(App.instance().getApplicationContext().getPackageName(), 0).uid);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // for Android 8 and above
                            intent.putExtra("android.provider.extra.APP_PACKAGE", App.instance().getApplicationContext().getPackageName());
                            startActivity(intent);
                        } else if (Build.VERSION.SDK_INT < 21) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", App.instance().getApplicationContext().getPackageName(), null));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.instance().startActivity(intent);
                        }
                    }
                });

        // Below API 19 the dialog has only "OK". Since it cannot be cancelled, the user must go
        // through the settings screen.
        if (Build.VERSION.SDK_INT >= 19) {
            builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // do nothing

                }
            });

        }

        builder.setCancelable(false).show();
    }


    private void fireUserConsent() {

        // The consent call is fired without a listener, and its result is ignored.
        UserConsent userConsent = new UserConsent(null);
        userConsent.fire();

    }

}
