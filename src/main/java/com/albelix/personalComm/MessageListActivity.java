/*
 * Shows one conversation's messages and keeps them in step with an AppSync backend, a local Realm
 * store and an in-memory stream of incoming messages. On start it subscribes to the incoming
 * stream, refreshes the conversation record and calls fetchFromLocalDb. That method pages new
 * messages from the server by the stored last-message time and writes them to Realm. Once a page
 * comes back empty, it loads the Realm rows into the shared list the adapter draws. Each shown
 * message gets a viewed event and, when not yet synced, a received/read-time mutation, and the
 * conversation's unread count is set to zero on the server and in Realm. Taps on message content
 * are routed to image preview, deep links, the dialer, a web view or email, and button outcomes
 * are logged through KinesisEventLog.
 */
package com.albelix.personalComm;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.amplify.generated.graphql.ListNewMessagesByTimeQuery;
import com.amazonaws.amplify.generated.graphql.UpdateReceivedAndReadTimeInMessageMutation;
import com.amazonaws.amplify.generated.graphql.UpdateUnreadCountMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PCConversation;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The activity is passed to MessageListAdapter as its click listener, so taps on message content
 * come back through clickOnMessageAction with the tapped message and its payload.
 */
public class MessageListActivity extends BaseActivity implements MessageListClickListener {
    MessageListAdapter adapter;
    /**
     * Backing list handed to the adapter by reference. The stream handler appends to it and the
     * Realm listener clears and refills it, both on the UI thread, so the adapter always sees the
     * same instance.
     */
    ArrayList<PCMessage> list = new ArrayList<>();
    RecyclerView recyclerView;
    private FlashMessage flashMessage;
    /**
     * Created lazily by whichever network method runs first; every later call reuses it.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Conversation id from the launching intent, used whenever userConversation is null;
     * conversationsCallback also matches server conversations against it.
     */
    private String conversationId = null;
    PCConversation userConversation;
    /**
     * Ids already logged as viewed in this activity instance, so sendMessageReadEvent logs each
     * message once even when it arrives from the stream and is later reloaded from Realm.
     */
    private ArrayList<String> newViewedMessages = new ArrayList<>();
    /**
     * Starts true and is reset by each server page: set false before the items loop, then true
     * again if any item parses. fetchFromLocalDb reads it to choose between requesting another
     * network page (true) and showing the Realm rows (false).
     */
    private Boolean hasRows = true;
    private String userId;
    /**
     * Only the first completed Realm load scrolls to the bottom; later reloads keep the user's
     * scroll position.
     */
    private Boolean isFirstLoad = true;
    private SourceInfo sourceInfo;
    /**
     * Request code passed when opening ConversationInfoActivity; onActivityResult does not compare
     * the incoming code against it.
     */
    public static final int CONVERSATION_SETTINGS_CHANGE_REQUEST_FLAG = 150;
    /**
     * Kept from onCreateOptionsMenu so onActivityResult can toggle its visibility; it stays null
     * until the menu has been created.
     */
    MenuItem conversation_mute_button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_message_list_activity);

        ActionBarUtils.setActionBar(this, true);
        this.updateActionBar();

        // Either parcel may be absent. userConversation stays null when the screen is opened with
        // only a conversation id, and conversationsCallback fills it in later.
        userConversation = Parcels.unwrap(getIntent().getParcelableExtra("PCConversation_PARCEL_KEY"));
        sourceInfo = Parcels.unwrap(getIntent().getParcelableExtra("SourceInfo_PARCEL_KEY"));

        conversationId = getIntent().getStringExtra("detail_view_article_id");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(list);
        // The adapter also serves as the header source for the sticky date-style headers drawn by
        // this decoration.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        // This second vertical manager replaces the one set above, so it is the one the list
        // actually uses.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this); // Creates a vertical Layout Manager
        recyclerView.setLayoutManager(mLayoutManager);
        updateNavigationBar();
        // userId stays null without a signed-in user, and the fetch and unread-count methods then
        // return early.
        AppUser appUser = Config.getInstance().getCurrentUser();
        if(appUser != null){
            userId = appUser.getMemberId();
        }
    }

    /**
     * Does nothing until a conversation is known; conversationsCallback calls it again after
     * resolving one from the server.
     */
    private void updateNavigationBar() {
        if(userConversation == null) return;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final ImageView image;
        final TextView titleView;
        image = (ImageView) toolbar.findViewById(R.id.conversation_contact_photo);
        titleView = (TextView) toolbar.findViewById(R.id.conversation_title);
        try {
            // Uri.parse throws NullPointerException for a null picture URL, which the catch below
            // swallows, leaving the toolbar image unchanged.
            Uri url = Uri.parse(userConversation.realmGet$displayPictureUrl());
            // Glide rejects a finishing or destroyed activity as its context, so the load is
            // skipped in that state.
            if (!MessageListActivity.this.isFinishing() && !MessageListActivity.this.isDestroyed()) {
                // The bitmap is circle-cropped and the circle drawable shows while it loads; a
                // CustomTarget receives the result, so it is set on the ImageView by hand.
                Glide.with(MessageListActivity.this).asBitmap().load(url).placeholder(R.drawable.circle).apply(RequestOptions.circleCropTransform()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (image != null) {
                            image.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                        //no-op
                    }
                });
            }
        } catch (NullPointerException ignored) {}
        try {
            titleView.setText(userConversation.realmGet$name());
        } catch (NullPointerException ignored) {
            titleView.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversation_detail, menu);
        conversation_mute_button = menu.findItem(R.id.conversation_mute_button);
        // The mute item shows only while the conversation's notificationStatus is false. Both it
        // and the settings item open the same settings screen.
        conversation_mute_button.setVisible(userConversation != null && !userConversation.realmGet$notificationStatus());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.conversation_settings_button:
            case R.id.conversation_mute_button:
                openSettings();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }
    /**
     * Without a resolved conversation the tap is ignored. The result comes back through
     * onActivityResult, which updates notificationStatus and the mute item.
     */
    public void openSettings(){
        // Opens Conversation settings screen for conversation
        if(userConversation != null) {
            Intent intent = new Intent(this, ConversationInfoActivity.class);
            intent.putExtra("PCConversation_PARCEL_KEY", Parcels.wrap(PCConversation.class, userConversation));
            startActivityForResult(intent, MessageListActivity.CONVERSATION_SETTINGS_CHANGE_REQUEST_FLAG);
        }
    }

    /**
     * Requests all of the user's conversations, not just this one; conversationsCallback picks out
     * the matching entry.
     */
    public void fetchConversationDetails(@Nonnull ResponseFetcher fetcher) {
        if (mAWSAppSyncClient == null) {
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(this);
        }
        // Updates conversation details if there is internet and if changed on server.
        if(userId != null) {
            GetUserConversationsQuery getUserConversationsQuery = GetUserConversationsQuery.builder().userId(userId).build();
            // With CACHE_AND_NETWORK the callback can fire twice, once for cached data and once
            // for the network reply.
            mAWSAppSyncClient.query(getUserConversationsQuery).responseFetcher(fetcher).enqueue(conversationsCallback);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Config.getInstance().clearAllConversationNotification();
        // Dismiss conversation specific notification for current conversation when user reads conversation.
        NotificationManager notificationManager  = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(237);
        // The subscription is made before the fetches start. When userConversation is still null
        // it returns at once, and conversationsCallback subscribes later once the conversation is
        // resolved.
        newMessageListener();
        // Checks if any changes made to conversation detail in server if there is internet connection
        fetchConversationDetails(AppSyncResponseFetchers.CACHE_AND_NETWORK);
        // Fetches messages from localDB
        fetchFromLocalDb();
    }
    /**
     * Subscribes to the provider's shared userMessage stream between onStart and onStop. The
     * disposable goes into compositeDisposable so that onStop's clear ends it.
     */
    private void newMessageListener(){
        // This local id shadows the field and reads only userConversation, so when only the intent
        // id is known nothing is subscribed.
        String conversationId = userConversation != null ? userConversation.realmGet$conversationId() : null;
        if(conversationId == null) return;
        // Used Rx to listen if a message is available in a in coming stream and if missed at realm.
        Disposable disposable = AppSyncConversationMessageProvider.getInstance().userMessage.doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("RX","Throwable "+throwable.getMessage());
            }
        }).subscribe(new io.reactivex.functions.Consumer<PCMessage>() {
            @Override
            public void accept(PCMessage userMessage) throws Exception {
                // Stream emissions are handled on the UI thread because they change the list, the
                // adapter and the view.
                MessageListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Messages of other conversations are not shown, yet updateUnreadCount
                        // below still runs for them.
                        if(conversationId != null && userMessage.realmGet$conversationId().equals(conversationId)) {
                            // Hides any empty-state or error panel, since the list now holds at
                            // least one message.
                            flashMessage.hide(false);
                            list.add(userMessage);
                            // Notifies only the new last row instead of rebinding everything: with
                            // 12 messages before the add, the new one is at index 12.
                            adapter.notifyItemInserted(list.toArray().length-1);
                            // The viewed event below is submitted at once rather than only saved,
                            // since no batch submit follows on this path.
                            recyclerView.scrollToPosition(list.toArray().length - 1);
                            // Sends message read event to sever once message is showing on UI.
                            sendMessageReadEvent(userMessage,true);
                            // Updates that there message is received if not updated already by notification.
                            updateMessageReceivedTime(userMessage);
                        }
                        // Updates unread count on sever for this conversation to 0.
                        updateUnreadCount();
                    }
                });
            }
        });
        compositeDisposable.add(disposable);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Updates the unread count of all conversation on realm and updates it on session.
        AppSyncConversationMessageProvider.getInstance().updateUnreadCount();
        // clear disposes the stream subscription but leaves the container usable, so the next
        // onStart can add a new one.
        compositeDisposable.clear();
    }
    // Shows error for finding some data and internet connection.
    private void showError(String title, String description) {
        MFResponseError mfResponseError = new MFResponseError();
        mfResponseError.setTitle(title);
        mfResponseError.setDescription(description);
        // Every call logs PC_MESSAGE_LIST_FAILURE with the title and description attached as the
        // API error.
        sendMessageListEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_LIST_FAILURE, mfResponseError);
        // With messages already on screen only a centred toast appears, so the list stays visible.
        // With an empty list the full-screen flash message is used instead.
        if(list.toArray().length > 0) {
            Toast toast = Toast.makeText(App.instance().getApplicationContext(), title, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
        flashMessage.setTitleText(title);
        flashMessage.setSubTitleText(description);
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        // Retry hides the panel and calls fetchData with NETWORK_ONLY directly, skipping the
        // stored-time and hasRows checks in fetchFromLocalDb.
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage message) {
                MessageListActivity.this.flashMessage.hide(true);
                fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
            }
        });
        flashMessage.present();
        }
    }
    /**
     * Default entry point; refetching true lets a server page that had items trigger the next
     * fetch.
     */
    private void fetchFromLocalDb(){
        fetchFromLocalDb(true);
    }
    /**
     * Decides between network and Realm. No stored last-message time means nothing has been synced
     * yet, so it fetches from the server. Otherwise hasRows decides. Trace: on the first onStart
     * hasRows is true, so a page is fetched. messageCallback then calls back here. A page of 3
     * messages keeps hasRows true and fetches the next page. An empty page sets it false, and the
     * Realm rows are shown.
     */
    private void fetchFromLocalDb(Boolean refetching){
        String conversationId;
        if(userConversation != null) {
            conversationId = userConversation.realmGet$conversationId();
        }else{
            conversationId = this.conversationId;
        }
        // Both ids are required, because the Realm filter and the server query key use them.
        if(conversationId == null || userId == null){
            return;
        }
        String lastMessageCreatedTime = AppSyncConversationMessageProvider.getInstance().getLastMessageTime(conversationId, userId);
        if(lastMessageCreatedTime == null) {
            fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
        }else{
            if(!hasRows) {
                showProgressWheelWithText(getString(R.string.fetching_messages));
                // Async query on the UI thread's Realm; results arrive through the change
                // listener, not as a return value.
                Realm realm = Realm.getDefaultInstance();
                final RealmResults<PCMessage> messages = realm.where(PCMessage.class)
                        .equalTo("conversationId", conversationId)
                        .equalTo("to", userId)
                        .findAllAsync();
                messages.addChangeListener(new RealmChangeListener<RealmResults<PCMessage>>() {
                    @Override
                    public void onChange(RealmResults<PCMessage> pcMessages) {
                        if (messages.isLoaded()) {
                            MessageListActivity.this.hideProgressWheel(true);
                            // The list is cleared and refilled in place because the adapter holds
                            // this same instance.
                            list.clear();
                            for (PCMessage message : pcMessages) {
                                list.add(message);
                                // Sends message open action if not send for this message by user.
                                if (!message.realmGet$syncReadTime()) {
                                    sendMessageReadEvent(message,false);
                                }
                                // Updates received and read time on server if either is not synced yet.
                                if (!(!message.realmGet$syncReceivedTime() || !message.realmGet$syncReadTime())) {
                                    continue;
                                }
                                updateMessageReceivedTime(message);
                            }
                            // A fresh logger's submit runs once, after all per-message events in
                            // the loop have been saved.
                            new KinesisEventLog().submit();

                            adapter.setData(list);
                            // Updates unread count to 0 realm and session. Which is already shown to be 0 on conversation detail screen.
                            // This update is to handle if there is any more unread messages set which is not coming in incoming messages stream.
                            updateUnreadCount();
                            if (isFirstLoad) {
                                // Scrolls to the last index, e.g. 20 rows gives position 19.
                                recyclerView.scrollToPosition(list.toArray().length - 1);
                                isFirstLoad = false;
                            }
                            // The listener is removed after the first loaded result, so later
                            // Realm writes do not rebuild the list; new messages are appended by
                            // the stream handler instead.
                            messages.removeAllChangeListeners();
                            // An empty result offline goes through showError with the no-internet
                            // text. Online, a no-data panel appears with its retry button hidden.
                            if (list.size() <= 0) {
                                if(!Utils.isOnline(MessageListActivity.this)) {
                                    showError(getString(R.string.message_list_no_internet_title), getString(R.string.message_list_no_internet_message));
                                }else{
                                    flashMessage.setTitleText("");
                                    flashMessage.setSubTitleText(getString(R.string.messages_list_no_data));
                                    flashMessage.hideButton();
                                    flashMessage.present();
                                }

                            }
                        }
                    }
                });
            }
            // Fetches in coming data from server if there is internet connection and found any row on list.
            if(refetching && hasRows) {
                // Exclusive with the Realm branch above when refetching is true, since both read
                // hasRows: a page with items leads here, an empty page leads there.
                fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
            }
        }
    }
    // Fetches list of message from server according to the last fetch .. Adds it to realm and UI.
    private void fetchData(@Nonnull ResponseFetcher fetcher) {
        // Pages messages created after the stored time for this conversation and user.
        // messageCallback stores them and calls fetchFromLocalDb again, which decides whether
        // another page is needed.
        if (mAWSAppSyncClient == null) {
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(this);
        }
        String conversationId;
        if(userConversation != null) {
            conversationId = userConversation.realmGet$conversationId();
        }else{
            conversationId = this.conversationId;
        }
        if(conversationId == null || userId == null){
            return;
        }
        // The server key joins conversation and user ids, e.g. conversation c1 and user u9 give
        // c1_u9.
        String userConversationId = conversationId+ "_" +userId;
        Log.d("conversation_userId",userConversationId);
        if(userId != null && conversationId != null){
            String lastMessageCreatedTime = AppSyncConversationMessageProvider.getInstance().getLastMessageTime(conversationId, userId);
            // Default recent time.
            if(lastMessageCreatedTime == null) {
                // Fallback start time used when nothing is stored yet; messageCallback stores the
                // same string when a page yields no dates and nothing was stored.
                lastMessageCreatedTime = "2019-04-13T07:46:25.721Z";
            }
            ListNewMessagesByTimeQuery listNewMessagesByTimeQuery = ListNewMessagesByTimeQuery.builder()
                    .convUserId(userConversationId)
                    .createdTime(lastMessageCreatedTime)
                    .build();

        // The progress wheel stays up until messageCallback hides it on the UI thread.
        showProgressWheelWithText(getString(R.string.fetching_messages));
        mAWSAppSyncClient.query(listNewMessagesByTimeQuery).responseFetcher(fetcher).enqueue(messageCallback);}
    }
    /**
     * Shared callback for every fetchData call; all UI and Realm work is posted to the UI thread.
     */
    private GraphQLCall.Callback<ListNewMessagesByTimeQuery.Data> messageCallback = new GraphQLCall.Callback<ListNewMessagesByTimeQuery.Data>() {
        @Override
        public void onResponse(@Nonnull final Response<ListNewMessagesByTimeQuery.Data> response) {
            // Taken from userConversation when known, else from the intent id.
            final String convId = userConversation != null ? userConversation.realmGet$conversationId() : conversationId;
            MessageListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    MessageListActivity.this.hideProgressWheel(true);
                    // A response is accepted when it has no errors and data exists, or when its
                    // data carries at least one item despite errors.
                    if ((response.errors().size() < 1 && response.data() != null) || (response.data() != null && response.data().listNewMessagesByTime() != null && response.data().listNewMessagesByTime().items() != null && response.data().listNewMessagesByTime().items().toArray().length > 0)) {
                        flashMessage.hide(false);
                        // Reset here and set true only when an item parses, so a page of zero or
                        // unparseable items ends the paging cycle.
                        hasRows = false;
                        Date lastDate = null;
                        for (ListNewMessagesByTimeQuery.Item item : response.data().listNewMessagesByTime().items()) {
                            try {
                                PCMessage pcMessage = new PCMessage(item);
                                hasRows = true;
                                // A null receivedTime means no received event has been logged yet;
                                // it is saved without submitting and sent by the submit after the
                                // loop.
                                if(item.receivedTime() == null) {
                                    // Sends message received if not updated by notification.
                                    messageDidReceived(pcMessage, false);
                                }
                                // Keeps the newest createdTime seen. For items created at times A,
                                // C, B with C latest, lastDate ends as C, which becomes the
                                // createdTime of the next query.
                                if(lastDate == null || lastDate.before(pcMessage.realmGet$createdTime())){
                                    lastDate = pcMessage.realmGet$createdTime();
                                }
                            } catch (NullPointerException ignored) {}
                        }
                        if(lastDate != null) {
                            // Stored as an ISO 8601 string with milliseconds, the form later
                            // passed back as the query's createdTime.
                            AppSyncConversationMessageProvider.getInstance().setLastMessageTime(convId, userId, DateUtils.getISO8601StringFromDateWithMilliSecEn(lastDate));
                        }else{
                            // An empty page leaves an existing stored time alone. Only a missing
                            // one is set to the fallback, so that fetchFromLocalDb no longer goes
                            // straight back to the network.
                            if(AppSyncConversationMessageProvider.getInstance().getLastMessageTime(convId, userId) == null){
                                AppSyncConversationMessageProvider.getInstance().setLastMessageTime(convId, userId,"2019-04-13T07:46:25.721Z");
                            }
                        }
                        new KinesisEventLog().submit();

                        Realm realm = null;
                        try {
                            realm = Realm.getDefaultInstance();
                            // Items are parsed again inside the transaction. copyToRealmOrUpdate
                            // overwrites rows with the same primary key, so refetched messages are
                            // not duplicated.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    for (ListNewMessagesByTimeQuery.Item item : response.data().listNewMessagesByTime().items()) {
                                        try {
                                            PCMessage pcMessage = new PCMessage(item);
                                            realm.copyToRealmOrUpdate(pcMessage);
                                        } catch (NullPointerException ignored) {}
                                    }
                                }
                            });
                            showProgressWheelWithText(getString(R.string.fetching_messages));
                        } finally {
                            // The wheel shown just after the write is hidden again here, so it
                            // only flashes if at all.
                            MessageListActivity.this.hideProgressWheel(true);
                            if (realm != null) {
                                realm.close();
                                // Runs only when a Realm instance was obtained, and only after it
                                // is closed. It continues the paging cycle using the hasRows value
                                // set above.
                                fetchFromLocalDb();
                                // The success event is logged only for a network page with no
                                // items, which is the last page of a cycle.
                                if (!response.fromCache() && response.data().listNewMessagesByTime().items().toArray().length ==0) {
                                    sendMessageListEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_LIST_SUCCESS,null);
                                }
                            }
                        }
                    } else if (list == null || list.size() == 0) {
                        // An unusable response shows an error only when nothing is listed yet;
                        // otherwise the current list stays as is.
                        showError(getString(R.string.message_list_unknown_error_title), getString(R.string.message_list_unknown_error_message));
                    }
                }
            });

        }

        @Override
        public void onFailure(@Nonnull final ApolloException e) {
            MessageListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        MessageListActivity.this.hideProgressWheel(true);
                        // Always routes to showError, which shows a toast rather than the full
                        // panel when messages are already listed.
                        showError(getString(R.string.message_list_unknown_error_title), getString(R.string.message_list_unknown_error_message));
                    } catch (NullPointerException ignored) {}
                }
            });
        }

        @Override
        public void onNetworkError(@Nonnull final ApolloNetworkException e) {
            super.onNetworkError(e);
            MessageListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        MessageListActivity.this.hideProgressWheel(true);
                        // Network errors stay silent when messages are already listed.
                        if (list == null || list.size() == 0) {
                            showError(getString(R.string.message_list_no_internet_title), getString(R.string.message_list_no_internet_message));
                        }
                    } catch (NullPointerException ignored) {}
                }
            });

        }
    };

    /**
     * Resolves userConversation when the screen was opened with only an id. It acts only while
     * userConversation is null and the response has no errors.
     */
    private GraphQLCall.Callback<GetUserConversationsQuery.Data> conversationsCallback = new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
        @Override
        public void onResponse(@Nonnull final Response<GetUserConversationsQuery.Data> response) {
            MessageListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    //  Updates conversation status.
                    if (userConversation == null && response.errors().size() < 1) {
                        for (GetUserConversationsQuery.Item item : response.data().getUserConversations().items()) {
                            PCConversation conversation = new PCConversation(item);
                            // The match must not be a deleted conversation. A match also starts
                            // the stream subscription that onStart skipped.
                            if (conversation.realmGet$conversationId().equals(conversationId) && !item.conversation().deleted()) {
                                userConversation = conversation;
                                newMessageListener();
                            }
                        }
                        // The toolbar is refreshed after the loop either way; updateNavigationBar
                        // returns early if no match was found.
                        updateNavigationBar();
                    }

                }
            });
        }

        // Failures are ignored, and the screen keeps whatever the intent supplied.
        @Override
        public void onFailure(@Nonnull ApolloException e) {

        }

        @Override
        public void onNetworkError(@Nonnull ApolloNetworkException e) {
            super.onNetworkError(e);
        }
    };
    /**
     * Pushes a message's received and read times to the server. The read time is the stored value,
     * or the current time when none is stored, so viewing a message marks it read now. On a
     * response without errors whose result carries an id, the message is passed to
     * PCMessage.update.
     */
    public void updateMessageReceivedTime(PCMessage pcMessage) {
        // update on sever
        AppUser appUser = Config.getInstance().getCurrentUser();
        if (appUser == null) return;
        String userId = appUser.getMemberId();
        // Stays empty when the member id is null or empty.
        String conversationIdUserId = "";

        if (userId != null && userId.length() > 0) {
            conversationIdUserId = pcMessage.realmGet$conversationId() + "_" + userId;
        }

        if (mAWSAppSyncClient == null) {
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(MessageListActivity.this);
        }
        String readTime = pcMessage.realmGet$readTimeString() != null ? pcMessage.realmGet$readTimeString(): DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date());
        UpdateReceivedAndReadTimeInMessageMutation mu = UpdateReceivedAndReadTimeInMessageMutation.builder()
                .conversationIdUserId(conversationIdUserId)
                .msgCreatedTime(pcMessage.realmGet$createdTimeString())
                .id(pcMessage.realmGet$id())
                .from(pcMessage.realmGet$from())
                .to(pcMessage.realmGet$to())
                .receivedTime(pcMessage.realmGet$receivedTimeString())
                .readTime(readTime)
                .build();
        // Failures are only logged. The next Realm load calls this again for any message whose
        // sync flags are still false.
        mAWSAppSyncClient.mutate(mu).enqueue(new GraphQLCall.Callback<UpdateReceivedAndReadTimeInMessageMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UpdateReceivedAndReadTimeInMessageMutation.Data> mutationResponse) {
                MessageListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!mutationResponse.hasErrors()) {
                            UpdateReceivedAndReadTimeInMessageMutation.Data updateReceivedAndReadTimeInMessageMutation = mutationResponse.data();
                            if (updateReceivedAndReadTimeInMessageMutation != null && updateReceivedAndReadTimeInMessageMutation.updateReceivedAndReadTimeInMessage()
                                    .id() != null) {
                                PCMessage.update(pcMessage);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e("ReceivedMutation", "Error response for update" + e);
            }
        });
    }
    /**
     * Sets the server unread count for this conversation and user to 0, then mirrors that in Realm
     * on success. Needs a resolved userConversation and a userId.
     */
    public void updateUnreadCount(){
        if(userConversation == null) return;
        if (mAWSAppSyncClient == null) {
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(this);
        }
        final String conversationId = userConversation.realmGet$conversationId();
        if(conversationId == null || userId == null){
            return;
        }
        UpdateUnreadCountMutation mu = UpdateUnreadCountMutation.builder()
                .conversationId(conversationId)
                .userId(userId)
                .unreadCount(0)
                .build();
        mAWSAppSyncClient.mutate(mu).enqueue(new GraphQLCall.Callback<UpdateUnreadCountMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UpdateUnreadCountMutation.Data> mutationResponse) {
                MessageListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!mutationResponse.hasErrors()) {
                            // Update local realm
                           UpdateUnreadCountMutation.Data  updateUnreadCountMutation = mutationResponse.data();
                            if (updateUnreadCountMutation != null ) {
                                updateUnreadCountInLocalStorage(conversationId);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                Log.e("updateUnreadCount", "Failed to update local database" + e);
            }
        });
    }
    /**
     * Runs as an async Realm transaction. It finds the conversation row matching both ids and does
     * nothing if none exists.
     */
    public void updateUnreadCountInLocalStorage(final String conversationId){
        if(userId == null || conversationId == null){
            return;
        }
        // Updates unread count to 0 for this conversation.
        if(userId != null) {
            Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    PCConversation conversationTo = realm.where(PCConversation.class)
                            .equalTo("conversationId", conversationId)
                            .equalTo("userId", userId)
                            .findFirst();
                    if (conversationTo != null) {
                        conversationTo.realmSet$unreadCount(0);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Transaction was a success.
                }
            });
        }
    }

    @Override
    public void clickOnMessageAction(PCMessage pcMessage, Object o) {
        if(o  instanceof JSONObject){
            JSONObject jsonObject = (JSONObject) o ;
            Log.e("onClick -> MessageItem", "onClick: "+ jsonObject);
            try {
                switch (jsonObject.getString("type")){
                    case "Image":
                        showImage(jsonObject);
                       break;
                    case "ActionButton":
                        // optString returns an empty string rather than null for a missing action,
                        // while optJSONObject returns null. So the guard chiefly requires
                        // parameters and messageTemplates to be JSON objects.
                        String action = jsonObject.optString("action");
                        JSONObject parameters = jsonObject.optJSONObject("parameters");
                        JSONObject messageTemplates = jsonObject.optJSONObject("messageTemplates");

                        if (action != null && parameters != null && messageTemplates != null) {
                            callDeepAction(action, parameters, messageTemplates);
                        }
                        break;
                    case "Button":
                        // getString throws when action is missing, which ends in the catch below
                        // without any log event.
                        String actionType = jsonObject.getString("action");
                        if(actionType != null) {
                            // The order decides the handler: deep links, then tel:, then valid
                            // URLs, then mailto:. Anything else shows an alert and logs
                            // PC_MESSAGE_ACTION_FAILED.
                            if (Utils.isADeepLink(actionType)) {
                                openDeepLink(actionType);
                                sendMessageActionEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_ACTION_SUCCESS, pcMessage,jsonObject,null);
                            } else if (actionType.startsWith("tel:") && actionType.length() > 4) {
                                dialThis(actionType);
                                sendMessageActionEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_ACTION_SUCCESS, pcMessage,jsonObject,null);
                            } else if (URLUtil.isValidUrl(actionType)) {
                                openWebModule(actionType, jsonObject.getString("label"));
                                sendMessageActionEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_ACTION_SUCCESS, pcMessage,jsonObject,null);
                            } else if (actionType.startsWith("mailto:") && actionType.length() > 7) {
                                String chooserTitle = jsonObject.getString("label");
                                // Subject and body each default to empty text if reading them
                                // throws.
                                MailTo mailto = MailTo.parse(actionType);
                                String subject = "";
                                try{
                                    subject = mailto.getSubject();
                                }catch (Exception ignored) {}
                                String body = "";
                                try {
                                    body = mailto.getBody();
                                }catch (Exception ignored) {}
                                sendEmail(chooserTitle, mailto.getTo(), subject, body);
                                sendMessageActionEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_ACTION_SUCCESS, pcMessage,jsonObject,null);
                            } else {
                                String title = getResources().getString(R.string.DEEP_LINK_API_ERROR_TITLE);
                                String description = getResources().getString(R.string.DEEP_LINK_API_ERROR_DESCRIPTION);
                                new AlertDialog.Builder(this)
                                        .setTitle(title)
                                        .setMessage(description)
                                        .setNegativeButton(R.string.ok, null)
                                        .show();
                                MFResponseError responseError = new MFResponseError();
                                responseError.setTitle(title);
                                responseError.setDescription(description);
                                sendMessageActionEvent(KinesisEventLog.ServerLogEventType.PC_MESSAGE_ACTION_FAILED, pcMessage,jsonObject,responseError);
                            }
                        }
                        break;
                }
            }catch (Exception e){
                Log.e("MessageAction", "e = "+ e.getLocalizedMessage());
            }
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call. The
     * full tel: string is used as the data URI.
     */
    public void dialThis(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(phoneNumber));
        startActivity(intent);
    }
    /**
     * Wraps the URL in a WEB_VIEW WebModule named after the button label and hands it to
     * ActivityWebView as a parcel.
     */
    public void openWebModule(String link, String title) {
        Intent i = new Intent(this, ActivityWebView.class);
        WebModule webModule = new WebModule();

        webModule.type = com.albelix.module.Module.ModuleType.WEB_VIEW;
        webModule.setWebViewUrl(link);
        webModule.setName(title);
        i.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, webModule));
        startActivity(i);
    }
    public void sendEmail(String title, String recipient, String subject, String bodyLink) {
        // SENDTO with a bare mailto: data URI. Recipient, subject and body travel as extras, and a
        // chooser titled with the button label lists the apps.
        Intent intent =  new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, bodyLink);
        startActivity(Intent.createChooser(intent, title));
    }
    /**
     * Needs both url and messageId in the payload. If either is missing, the JSONException is
     * swallowed and nothing opens. The conversation id falls back to the intent id.
     */
    public void showImage(JSONObject jsonObject){
        try {
            String imgPath = jsonObject.getString("url");
            String messageId = jsonObject.getString("messageId");
            String convId = userConversation != null ? userConversation.realmGet$conversationId(): conversationId;
            Intent imagePreviewIntent = new Intent(MessageListActivity.this, ImagePreviewActivity.class);
            imagePreviewIntent.putExtra("mf_message_IMAGE_URL", imgPath);
            imagePreviewIntent.putExtra("mf_message_IMAGE_CONVERSATION_ID", convId);
            imagePreviewIntent.putExtra("mf_message_IMAGE_MESSAGE_ID", messageId);
            MessageListActivity.this.startActivity(imagePreviewIntent);
        } catch (JSONException ignored) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Any request code is accepted when the result is RESULT_OK. The returned flag defaults
         // to the current notificationStatus, and the mute item is shown when the new status is
         // false.
         if(resultCode == RESULT_OK){
             userConversation.realmSet$notificationStatus(data.getBooleanExtra("PCUserConversation_PARCEL_RESULT_KEY",userConversation.realmGet$notificationStatus()));
             if(conversation_mute_button != null) {
                 conversation_mute_button.setVisible(!userConversation.realmGet$notificationStatus());
             }
         }
    }
    @Override
    public KinesisEventLog getEventLogger() {
        // Builds a fresh logger on each call, with source info in the header when known and the
        // conversation id in the body; the send methods below add their own fields.
        KinesisEventLog logger = new KinesisEventLog();
        if(sourceInfo != null) {
            logger.addHeaderParam("sourceTypeId", new Integer(sourceInfo.getSourceType().intValue()));
            logger.addHeaderParam("sourceId", sourceInfo.getSourceId());
        }
        String conversationId;
        if(userConversation != null) {
            conversationId = userConversation.realmGet$conversationId();
        }else{
            conversationId = this.conversationId;
        }
        if(conversationId != null){
            logger.addBodyParam("conversationId",conversationId);
        }
        return logger;
    }

    public void sendMessageListEvent(KinesisEventLog.ServerLogEventType  type, MFResponseError mfResponseError){
        // Saves then submits one list event; an error is attached only when one is given.
        KinesisEventLog logger = getEventLogger();
        logger.addHeaderParam("eventType",  type.getValue());
        if (mfResponseError != null) {
            logger.setApiError(mfResponseError);
        }
        logger.save();
        logger.submit();
    }
    public void sendMessageActionEvent(KinesisEventLog.ServerLogEventType  type, PCMessage message, JSONObject jsonObject, MFResponseError mfResponseError){
        KinesisEventLog logger = getEventLogger();
        logger.addHeaderParam("eventType",  type.getValue());
        // Fields are read in order inside one try. A payload without label, action or id stops the
        // remaining fields from being added, but the event is still saved and submitted.
        try {
            logger.addBodyParam("actionLabel", jsonObject.getString("label"));
            logger.addBodyParam("action", jsonObject.getString("action"));
            logger.addBodyParam("actionId", jsonObject.getString("id"));
            logger.addBodyParam("messageId", message.realmGet$id());
            logger.addBodyParam("conversationId", message.realmGet$conversationId());
            logger.addBodyParam("campaignId",message.realmGet$campaignIdString());
            logger.addBodyParam("extCampaignId", message.realmGet$extCampaignIdString());
            logger.addBodyParam("extMessageId", message.realmGet$extMessageIdString());
        }catch (Exception e){
            Log.e("MessageAction", "e = "+ e.getLocalizedMessage());
        }
        if (mfResponseError != null) {
            logger.setApiError(mfResponseError);
        }
        logger.save();
        logger.submit();
    }
    public void messageDidReceived(PCMessage message,Boolean submit){
        // Logs PC_MESSAGE_RECEIVED with fixed source header values added after getEventLogger's
        // own. With submit false the event is only saved, for a later batch submit.
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("sourceTypeId", new Integer(5));
        eventLog.addHeaderParam("sourceId","");
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_MESSAGE_RECEIVED.getValue());
        eventLog.addBodyParam("messageId", message.realmGet$id());
        eventLog.addBodyParam("conversationId", message.realmGet$conversationId());
        eventLog.addBodyParam("campaignId",message.realmGet$campaignIdString());
        eventLog.addBodyParam("extCampaignId", message.realmGet$extCampaignIdString());
        eventLog.addBodyParam("extMessageId", message.realmGet$extMessageIdString());
        eventLog.save();
        if(submit) {
            eventLog.submit();
        }
    }
    public void sendMessageReadEvent(PCMessage message,Boolean submit){
        // The guard is keyed on message id per activity instance. A second call for the same id,
        // e.g. from the stream and then a Realm reload, logs nothing.
        if(!newViewedMessages.contains(message.realmGet$id())) {
            newViewedMessages.add(message.realmGet$id());
            KinesisEventLog eventLog = getEventLogger();
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_MESSAGE_VIEWED.getValue());
            eventLog.addBodyParam("messageId", message.realmGet$id());
            eventLog.addBodyParam("conversationId", message.realmGet$conversationId());
            eventLog.addBodyParam("campaignId", message.realmGet$campaignIdString());
            eventLog.addBodyParam("extCampaignId", message.realmGet$extCampaignIdString());
            eventLog.addBodyParam("extMessageId", message.realmGet$extMessageIdString());
            eventLog.save();
            if(submit) {
                eventLog.submit();
            }
        }
    }
}
