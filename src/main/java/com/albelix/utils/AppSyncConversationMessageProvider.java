package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.personalComm.PCMessage;
import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.amplify.generated.graphql.ListNewMessagesByTimeQuery;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.realm.Realm;

/**
 * The user's conversations and messages as the screens share them: the message cursor of each
 * conversation and user, the total of the user's unread counts, and the stream of new messages.
 */
public class AppSyncConversationMessageProvider {

    /** How often the server is asked for new messages while a screen listens. */
    static final long POLL_MILLIS = 1000;

    private static AppSyncConversationMessageProvider instance;

    private final App app = App.instance();
    private final Subject<PCMessage> newMessages = PublishSubject.<PCMessage>create().toSerialized();

    /** The total the last updateUnreadCount() found. */
    public int lastUpdatedTotalUnreadCount = 0;
    /** Each total that updateUnreadCount() finds. */
    public final PublishSubject<Integer> totalUnreadCount = PublishSubject.create();
    /**
     * Each new message of the user's conversations, stored in Realm before it comes. While it has
     * subscribers, every conversation with a cursor is asked for the messages after it.
     */
    public final Observable<PCMessage> userMessage = newMessages.mergeWith(Observable.interval(POLL_MILLIS, TimeUnit.MILLISECONDS)
            .doOnNext(new Consumer<Long>() {
                @Override
                public void accept(Long tick) {
                    pollNewMessages();
                }
            }).ignoreElements().<PCMessage>toObservable()).share();

    public static synchronized AppSyncConversationMessageProvider getInstance() {
        // one provider per running app
        if (instance == null || instance.app != App.instance()) {
            instance = new AppSyncConversationMessageProvider();
        }
        return instance;
    }

    private SharedPreferences cursors() {
        return app.getSharedPreferences("conversation_cursors", Context.MODE_PRIVATE);
    }

    private static String userId() {
        AppUser user = Config.getInstance().getCurrentUser();
        return user == null ? null : user.getMemberId();
    }

    /** The creation time of the newest message fetched for the conversation and user, or null. */
    public String getLastMessageTime(String conversationId, String userId) {
        return cursors().getString(userId + "/" + conversationId, null);
    }

    public void setLastMessageTime(String conversationId, String userId, String isoTime) {
        cursors().edit().putString(userId + "/" + conversationId, isoTime).apply();
    }

    /**
     * Stores the user's conversations from the server, then sums their unread counts; offline, the
     * stored counts are summed.
     */
    public void updateUnreadCount() {
        final String userId = userId();
        if (userId == null) {
            publishTotal(null);
            return;
        }
        AppSyncClientFactory.getInstance(app).query(GetUserConversationsQuery.builder().userId(userId).build())
                .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetUserConversationsQuery.Data> response) {
                        if (!response.hasErrors() && response.data() != null && response.data().getUserConversations() != null) {
                            storeConversations(response.data().getUserConversations().items());
                        }
                        publishTotal(userId);
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        publishTotal(userId);
                    }
                });
    }

    /** Stores the conversations that are not deleted, in place of their stored copies. */
    public List<PCConversation> storeConversations(final List<GetUserConversationsQuery.Item> items) {
        final List<PCConversation> conversations = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (GetUserConversationsQuery.Item item : items) {
                    if (!Boolean.TRUE.equals(item.conversation().deleted())) {
                        conversations.add(realm.copyToRealmOrUpdate(new PCConversation(item)));
                    }
                }
            }
        });
        realm.close();
        return conversations;
    }

    private void publishTotal(String userId) {
        int total = 0;
        Realm realm = Realm.getDefaultInstance();
        for (PCConversation conversation : realm.where(PCConversation.class).equalTo("userId", userId).findAll()) {
            total += conversation.realmGet$unreadCount();
        }
        realm.close();
        lastUpdatedTotalUnreadCount = total;
        totalUnreadCount.onNext(total);
    }

    /** Asks for the messages after the cursor of each conversation of the user that has one. */
    private void pollNewMessages() {
        final String userId = userId();
        for (String key : cursors().getAll().keySet()) {
            if (userId == null || !key.startsWith(userId + "/")) {
                continue;
            }
            final String conversationId = key.substring(userId.length() + 1);
            ListNewMessagesByTimeQuery query = ListNewMessagesByTimeQuery.builder().convUserId(conversationId + "_" + userId)
                    .createdTime(getLastMessageTime(conversationId, userId)).build();
            AppSyncClientFactory.getInstance(app).query(query).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                    .enqueue(new GraphQLCall.Callback<ListNewMessagesByTimeQuery.Data>() {
                        @Override
                        public void onResponse(@Nonnull Response<ListNewMessagesByTimeQuery.Data> response) {
                            if (!response.hasErrors() && response.data() != null && response.data().listNewMessagesByTime() != null) {
                                storeNewMessages(response.data().listNewMessagesByTime().items(), conversationId, userId);
                            }
                        }

                        @Override
                        public void onFailure(@Nonnull ApolloException e) {
                            // the next poll asks again
                        }
                    });
        }
    }

    /** Stores the messages not stored yet and passes them on; the cursor moves to the newest. */
    private void storeNewMessages(final List<ListNewMessagesByTimeQuery.Item> items, String conversationId, String userId) {
        final List<PCMessage> added = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ListNewMessagesByTimeQuery.Item item : items) {
                    if (realm.where(PCMessage.class).equalTo("id", item.id()).findFirst() == null) {
                        added.add(realm.copyToRealmOrUpdate(new PCMessage(item)));
                    }
                }
            }
        });
        realm.close();
        if (!items.isEmpty()) {
            // the server answers oldest first
            setLastMessageTime(conversationId, userId, items.get(items.size() - 1).createdTime());
        }
        for (PCMessage message : added) {
            newMessages.onNext(message);
        }
    }
}
