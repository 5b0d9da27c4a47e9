/*
 * Builds a per-user conversation record from one item of the GetUserConversations GraphQL result
 * and exposes its fields through realmGet$/realmSet$ accessors. The primary key joins the
 * conversation id and the user id, so one conversation seen by two users is stored as two rows.
 * @Parcel lets it travel in an intent.
 */
package com.albelix.utils;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;

import org.parceler.Parcel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One user's side of a conversation: its name and picture, the user's unread count and whether the
 * user gets its notifications. Stored in Realm, one per conversation and user.
 */
@Parcel
public class PCConversation extends RealmObject {

    /** "&lt;conversationId&gt;_&lt;userId&gt;" */
    @PrimaryKey
    String conversationUserId;
    String conversationId;
    String userId;
    String name;
    String displayPictureUrl;
    /**
     * Defaults to receiving notifications.
     */
    boolean notificationStatus = true;
    int unreadCount;

    public PCConversation() {
    }

    public PCConversation(GetUserConversationsQuery.Item item) {
        conversationId = item.conversationId();
        userId = item.userId();
        // Built after both ids are set; for example "c1" and "u9" give "c1_u9".
        conversationUserId = conversationId + "_" + userId;
        name = item.conversation().name();
        displayPictureUrl = item.conversation().displayPictureUrl();
        // Only an explicit false turns notifications off; a null means on.
        notificationStatus = !Boolean.FALSE.equals(item.notificationStatus());
        // A missing count reads as 0.
        unreadCount = item.unreadCount() == null ? 0 : item.unreadCount();
    }

    public String realmGet$conversationId() {
        return conversationId;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$displayPictureUrl() {
        return displayPictureUrl;
    }

    public boolean realmGet$notificationStatus() {
        return notificationStatus;
    }

    public void realmSet$notificationStatus(boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public int realmGet$unreadCount() {
        return unreadCount;
    }

    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
