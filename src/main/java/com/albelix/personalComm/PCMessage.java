/*
 * A Realm record of one message, keyed by its id and also annotated for Parceler. The query
 * constructor copies a server item and sets each sync flag from whether the server already sent
 * that time. update later fills in the missing received and read times on the stored record and
 * sets both flags. Apart from these, the class has only realmGet$ accessors that return the
 * fields.
 */
package com.albelix.personalComm;

import com.albelix.utils.DateUtils;
import com.amazonaws.amplify.generated.graphql.ListNewMessagesByTimeQuery;

import org.parceler.Parcel;

import java.util.Date;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One message to the user, stored in Realm by its id. The sync flags tell whether the server has
 * its received and read times.
 */
@Parcel
public class PCMessage extends RealmObject {

    @PrimaryKey
    String id;
    String conversationId;
    String from;
    String to;
    Date createdTime;
    String createdTimeString;
    String receivedTimeString;
    String readTimeString;
    /**
     * True once the server has this time, either because the item carried it or because update set
     * it.
     */
    boolean syncReceivedTime;
    boolean syncReadTime;
    String text;
    /** A JSON array of the message's images and buttons, or null. */
    String attachments;
    String campaignIdString;
    String extCampaignIdString;
    String extMessageIdString;

    public PCMessage() {
    }

    /**
     * Only copies the item into a new object. Nothing is written to Realm here.
     */
    public PCMessage(ListNewMessagesByTimeQuery.Item item) {
        id = item.id();
        conversationId = item.conversationId();
        from = item.from();
        to = item.to();
        createdTimeString = item.createdTime();
        // Kept as a Date beside its string, so MessageListAdapter can group messages by day
        // without parsing.
        createdTime = DateUtils.parseISO8601(createdTimeString);
        receivedTimeString = item.receivedTime();
        readTimeString = item.readTime();
        // A time the server already sent needs no sync, so each flag is true exactly when the item
        // carries that time.
        syncReceivedTime = receivedTimeString != null;
        syncReadTime = readTimeString != null;
        text = item.text();
        attachments = item.attachments();
        campaignIdString = item.campaignId();
        extCampaignIdString = item.extCampaignId();
        extMessageIdString = item.extMessageId();
    }

    /**
     * Marks the stored copy of the message as received and read on the server, the times unknown so
     * far taken as now.
     */
    public static void update(final PCMessage message) {
        // Each call opens the default Realm and closes it at the end. executeTransaction runs
        // synchronously, so the write is finished before close.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The record is found by id. If no record with that id is stored yet, nothing is
                // written.
                PCMessage stored = realm.where(PCMessage.class).equalTo("id", message.realmGet$id()).findFirst();
                if (stored != null) {
                    // One timestamp serves both fields, so a message that lacks both times gets
                    // equal received and read times.
                    String now = DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date());
                    // A time that is already set is kept; only a null time takes now.
                    stored.receivedTimeString = stored.receivedTimeString == null ? now : stored.receivedTimeString;
                    stored.readTimeString = stored.readTimeString == null ? now : stored.readTimeString;
                    // Both flags become true whether or not the times were already set.
                    stored.syncReceivedTime = true;
                    stored.syncReadTime = true;
                }
            }
        });
        realm.close();
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$conversationId() {
        return conversationId;
    }

    public String realmGet$from() {
        return from;
    }

    public String realmGet$to() {
        return to;
    }

    public Date realmGet$createdTime() {
        return createdTime;
    }

    public String realmGet$createdTimeString() {
        return createdTimeString;
    }

    public String realmGet$receivedTimeString() {
        return receivedTimeString;
    }

    public String realmGet$readTimeString() {
        return readTimeString;
    }

    public boolean realmGet$syncReceivedTime() {
        return syncReceivedTime;
    }

    public boolean realmGet$syncReadTime() {
        return syncReadTime;
    }

    public String realmGet$text() {
        return text;
    }

    public String realmGet$attachments() {
        return attachments;
    }

    public String realmGet$campaignIdString() {
        return campaignIdString;
    }

    public String realmGet$extCampaignIdString() {
        return extCampaignIdString;
    }

    public String realmGet$extMessageIdString() {
        return extMessageIdString;
    }
}
