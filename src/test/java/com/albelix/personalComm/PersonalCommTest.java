/*
 * Robolectric tests of the personal-communication screens: the conversations list; the message
 * list with its day headers, read and receive marking, live updates and error states; message
 * attachment actions; and the conversation settings round trip. data() seeds conversations,
 * per-member conversation rows, messages and deep actions. Member m9 is signed in before each
 * test, so rows for m8 and the deleted conversation must stay hidden. Every screen opened through
 * open is recorded in opened and torn down after the test. A test that closes a screen early
 * removes it from that list first, so it is not destroyed twice.
 */
package com.albelix.personalComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTest;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.news.NewsDetailActivity;
import com.albelix.utils.FlashMessage;
import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.DateUtils;
import com.albelix.utils.PCConversation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class PersonalCommTest extends AppTest {

    /**
     * Controllers of screens still open; closeScreens pauses, stops and destroys each one after
     * every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected JSONObject data() throws Exception {
        // Seven attachments in display order: an image; five link buttons whose actions use the
        // contrast, tel, https and mailto schemes plus one unhandled scheme; and an ActionButton
        // that calls the FREEZE deep action with parameters and a success text.
        // messageActionsOpenTheirTargetsAndLogTheOutcome clicks them by these child positions.
        JSONArray attachments = new JSONArray()
                .put(new JSONObject().put("type", "Image").put("url", "http://127.0.0.1:1/pool.png"))
                .put(button("b1", "Pool news", "contrast://news/42"))
                .put(button("b2", "Call us", "tel:+4930123"))
                .put(button("b3", "Timetable", "https://club.test/timetable"))
                .put(button("b4", "Write us", "mailto:desk@club.test?subject=Hi"))
                .put(button("b5", "Broken", "nothing:here"))
                .put(new JSONObject().put("type", "ActionButton").put("label", "Freeze").put("action", "FREEZE")
                        .put("parameters", new JSONObject().put("weeks", 2))
                        .put("messageTemplates", new JSONObject().put("success", "Frozen for 2 weeks")));
        // c3 is marked deleted and the m8 row belongs to another member, so m9 should see only c1
        // and c2. Of c1's messages, x1 is addressed to m8. m2 and m1 are listed out of date order,
        // and only m1 already has a receivedTime, so m2 is the one expected to produce a received
        // event.
        return new JSONObject()
                .put("conversations", new JSONArray()
                        .put(new JSONObject().put("id", "c1").put("name", "Front desk").put("displayPictureUrl", "http://127.0.0.1:1/desk.png"))
                        .put(new JSONObject().put("id", "c2").put("name", "Coach"))
                        .put(new JSONObject().put("id", "c3").put("name", "Old").put("deleted", true)))
                .put("userConversations", new JSONArray()
                        .put(new JSONObject().put("conversationId", "c1").put("userId", "m9").put("unreadCount", 2).put("notificationStatus", true))
                        .put(new JSONObject().put("conversationId", "c2").put("userId", "m9").put("unreadCount", 0).put("notificationStatus", false))
                        .put(new JSONObject().put("conversationId", "c3").put("userId", "m9").put("unreadCount", 4))
                        .put(new JSONObject().put("conversationId", "c1").put("userId", "m8").put("unreadCount", 5)))
                .put("messages", new JSONArray()
                        .put(message("x1", "c1", "m8", "2026-03-02T09:00:00.000Z", "For someone else"))
                        .put(message("m2", "c1", "m9", "2026-03-03T10:00:00.000Z", "See you").put("attachments", attachments.toString()))
                        .put(message("m1", "c1", "m9", "2026-03-01T08:00:00.000Z", "Welcome").put("receivedTime", "2026-03-01T08:00:01.000Z")))
                .put("deepActions", new JSONArray().put(new JSONObject().put("action", "FREEZE")));
    }

    private static JSONObject button(String id, String label, String action) throws Exception {
        return new JSONObject().put("type", "Button").put("id", id).put("label", label).put("action", action);
    }

    /**
     * Every message is sent from club; the to field decides which member sees it.
     */
    static JSONObject message(String id, String conversationId, String to, String createdTime, String text) throws Exception {
        return new JSONObject().put("id", id).put("conversationId", conversationId).put("from", "club").put("to", to)
                .put("createdTime", createdTime).put("text", text);
    }

    @Before
    public void signIn() throws Exception {
        // Member m9 is the current user for every test, which decides which conversation rows and
        // messages are shown.
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m9")));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sets up the screen and records its controller so that it is closed after the test.
     */
    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private MessageListActivity openConversation(String id) {
        return open(MessageListActivity.class, new Intent(app, MessageListActivity.class).putExtra("detail_view_article_id", id));
    }

    /**
     * Opens the message list with the conversation already parcelled, so the name and notification
     * state come from the intent; the unread count is 0 and the picture null.
     */
    private MessageListActivity openParcelled(String id, String name, boolean notifications) {
        PCConversation conversation = new PCConversation(new GetUserConversationsQuery.Item(id, "m9", 0, notifications,
                new GetUserConversationsQuery.Conversation(id, name, null, false)));
        return open(MessageListActivity.class, new Intent(app, MessageListActivity.class)
                .putExtra("PCConversation_PARCEL_KEY", Parcels.wrap(PCConversation.class, conversation)));
    }

    @Test
    public void listShowsTheUsersConversationsWithUnreadCountsAndATapOpensTheConversation() throws Exception {
        ConversationsListActivity activity = open(ConversationsListActivity.class, new Intent(app, ConversationsListActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two rows, not four: c3 is deleted and the m8 row belongs to another member.
        waitFor("conversations", () -> list.getAdapter().getItemCount() == 2);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Front desk", text(first, R.id.conversation_title));
        // c1 has two unread messages for m9, shown as a badge; c2 has none, so its badge is
        // hidden.
        assertEquals("2", text(first, R.id.conversation_unread_count));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.conversation_unread_count).getVisibility());

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        // The tap passes the conversation as a parcel, whose id must be c1.
        PCConversation conversation = Parcels.unwrap(next.getParcelableExtra("PCConversation_PARCEL_KEY"));
        assertEquals("c1", conversation.realmGet$conversationId());
        MessageListActivity messages = open(MessageListActivity.class, next);
        assertEquals("Front desk", text(messages.findViewById(R.id.toolbar), R.id.conversation_title));
        // Only m1 and m2 are addressed to m9, so x1 must not appear.
        waitFor("messages", () -> messages.adapter.getItemCount() == 2);
    }

    @Test
    public void openingByIdFetchesStoresListsByDayAndMarksEachMessageOnce() throws Exception {
        // The unread total counts only m9's live conversations: c1's 2 plus c2's 0 gives 2, and
        // deleted c3's 4 is excluded.
        AppSyncConversationMessageProvider provider = AppSyncConversationMessageProvider.getInstance();
        provider.updateUnreadCount();
        waitFor("stored unread total", () -> provider.lastUpdatedTotalUnreadCount == 2);

        MessageListActivity activity = openConversation("c1");
        waitFor("messages", () -> activity.adapter.getItemCount() == 2);
        assertEquals("Front desk", text(activity.findViewById(R.id.toolbar), R.id.conversation_title));
        // m1 comes first although it is listed after m2, so messages are ordered by createdTime.
        assertEquals("Welcome", activity.list.get(0).realmGet$text());
        // Messages on different days get different header ids, so each gets its own day header.
        assertNotEquals(activity.adapter.getHeaderId(0), activity.adapter.getHeaderId(1));
        MessageListAdapter.HeaderHolder header = activity.adapter.onCreateHeaderViewHolder(activity.recyclerView);
        activity.adapter.onBindHeaderViewHolder(header, 1);
        assertEquals(DateUtils.getLocalDateString(DateUtils.parseISO8601("2026-03-03T10:00:00.000Z"), true), ((TextView) header.itemView).getText().toString());
        // Opening the conversation marks both of m9's messages read on the backend and gives m2 a
        // receivedTime; x1 is left untouched.
        waitFor("read times", () -> backend.find("messages", "id", "m2").has("readTime") && backend.find("messages", "id", "m1").has("readTime"));
        assertTrue(backend.find("messages", "id", "m2").has("receivedTime"));
        assertTrue(!backend.find("messages", "id", "x1").has("readTime"));
        // The unread count is reset both on the backend's first userConversations row (c1 for m9)
        // and in the local Realm copy. m2's local syncReadTime flag is then expected to become
        // true.
        waitFor("unread reset", () -> backend.list("userConversations").optJSONObject(0).optInt("unreadCount") == 0);
        waitFor("local unread reset", () -> Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "c1").findFirst().realmGet$unreadCount() == 0);
        waitFor("synced", () -> Realm.getDefaultInstance().where(PCMessage.class).equalTo("id", "m2").findFirst().realmGet$syncReadTime());
        // One viewed event per message, and a received event only for m2, since m1 already had a
        // receivedTime.
        waitFor("events", () -> backend.events("PC_MESSAGE_VIEWED").size() == 2 && backend.events("PC_MESSAGE_RECEIVED").size() == 1);
        assertEquals("m2", backend.events("PC_MESSAGE_RECEIVED").get(0).getJSONObject("body").getString("messageId"));
        assertEquals(1, backend.events("PC_MESSAGE_LIST_SUCCESS").size());

        // The first screen is removed from opened before being destroyed, so closeScreens does not
        // destroy it again. After leaving, the unread total is expected to drop to 0.
        opened.remove(0).pause().stop().destroy();
        waitFor("unread total after the visit", () -> provider.lastUpdatedTotalUnreadCount == 0);
        MessageListActivity again = openConversation("c1");
        waitFor("messages again", () -> again.adapter.getItemCount() == 2);
        // After a fixed wait, the viewed count must still be 2: reopening must not log views again
        // for messages already marked read.
        Thread.sleep(500);
        waitFor("events", () -> true);
        assertEquals(2, backend.events("PC_MESSAGE_VIEWED").size());
    }

    @Test
    public void aMessageAddedWhileTheScreenIsOpenAppearsAtTheEnd() throws Exception {
        MessageListActivity activity = openConversation("c1");
        waitFor("messages", () -> activity.adapter.getItemCount() == 2);
        // Appended under a lock on backend.store so the change does not interleave with other
        // access to that store.
        synchronized (backend.store) {
            backend.list("messages").put(message("m3", "c1", "m9", "2026-03-04T07:00:00.000Z", "Pool closed today"));
        }
        // The new message reaches the open screen without a reload and is placed last, after the
        // two older ones; a third viewed event follows.
        waitFor("live message", () -> activity.adapter.getItemCount() == 3);
        assertEquals("Pool closed today", text(activity.recyclerView.findViewHolderForAdapterPosition(2).itemView, R.id.message_text));
        waitFor("viewed", () -> backend.events("PC_MESSAGE_VIEWED").size() == 3);
    }

    @Test
    public void anEmptyConversationShowsTheNoticeOnlineAndTheErrorWithRetryOffline() throws Exception {
        // c2 has no messages; online, the notice shows without a retry button.
        FlashMessage online = openConversation("c2").findViewById(R.id.flash_message);
        waitFor("notice", () -> online.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.messages_list_no_data), text(online, R.id.flash_message_subtitle));
        assertEquals(View.GONE, online.findViewById(R.id.flash_message_button).getVisibility());

        // Clearing the active network makes the same empty conversation show the offline message
        // with a retry button.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FlashMessage offline = openConversation("c2").findViewById(R.id.flash_message);
        waitFor("error", () -> offline.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.message_list_no_internet_message), text(offline, R.id.flash_message_subtitle));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.flash_message_button).getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheErrorWithRetryOrWithMessagesShownAToast() throws Exception {
        // A first successful visit is opened and closed before the endpoint is changed.
        MessageListActivity first = openConversation("c1");
        waitFor("messages", () -> first.adapter.getItemCount() == 2);
        opened.remove(0).pause().stop().destroy();

        // graphQLUrl now points at a path the backend is not expected to serve, so the next fetch
        // fails.
        Config.getInstance().setServerConfig(new JSONObject().put("graphQLUrl", backend.url() + "/unknown"));
        MessageListActivity activity = openParcelled("c1", "Front desk", true);
        // The new screen's controller is at index 0, because the earlier one was removed.
        ActivityController<?> controller = opened.get(0);
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        waitFor("error", () -> flash.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.message_list_unknown_error_title), text(flash, R.id.flash_message_title));
        assertEquals(View.VISIBLE, flash.findViewById(R.id.flash_message_button).getVisibility());

        // the screen keeps its client on the failing URL; new messages still come through the provider
        Config.getInstance().setServerConfig(new JSONObject());
        synchronized (backend.store) {
            backend.list("messages").put(message("m3", "c1", "m9", "2026-03-04T07:00:00.000Z", "Pool closed today"));
        }
        // Only the live message is shown, because the failed fetch delivered nothing.
        waitFor("live message", () -> activity.adapter.getItemCount() == 1);
        // Stopping and restarting the screen retries the fetch on the failing URL. With a message
        // already shown, the error comes as a toast instead of the flash view, and the list keeps
        // its one item.
        controller.pause().stop().restart().resume();
        waitFor("toast", () -> app.getString(R.string.message_list_unknown_error_title).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void messageActionsOpenTheirTargetsAndLogTheOutcome() throws Exception {
        MessageListActivity activity = openConversation("c1");
        waitFor("messages", () -> activity.adapter.getItemCount() == 2);
        // Row 1 is m2, the message with attachments; each attachment is a child of
        // message_content, in the seeded order.
        LinearLayout content = activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_content);
        assertEquals("Call us", ((Button) content.getChildAt(2)).getText().toString());
        ShadowActivity screen = shadowOf(activity);

        // The image opens the preview screen with its URL and the message id.
        content.getChildAt(0).performClick();
        Intent image = screen.getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/pool.png", image.getStringExtra("mf_message_IMAGE_URL"));
        assertEquals("m2", image.getStringExtra("mf_message_IMAGE_MESSAGE_ID"));
        open(ImagePreviewActivity.class, image);
        content.getChildAt(1).performClick();
        Intent deepLink = screen.getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), deepLink.getComponent().getClassName());
        assertEquals("42", deepLink.getStringExtra("detail_view_article_id"));
        // The tel: button becomes a dial intent with the number as its data.
        content.getChildAt(2).performClick();
        Intent dial = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123", dial.getDataString());
        // The https button opens the in-app web screen through a WebModule named after the button
        // label.
        content.getChildAt(3).performClick();
        Intent web = screen.getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        WebModule module = Parcels.unwrap(web.getParcelableExtra("Module_PARCEL_KEY"));
        assertEquals("Timetable", module.getName());
        assertEquals("https://club.test/timetable", module.getWebViewUrl());
        // The mailto: button goes through a chooser; the address and the subject query parameter
        // are split out of the URI.
        content.getChildAt(4).performClick();
        Intent mail = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("desk@club.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The unhandled scheme shows an error dialog and logs a failure event carrying the button
        // id b5.
        content.getChildAt(5).performClick();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.DEEP_LINK_API_ERROR_TITLE), shadowOf(failed).getTitle().toString());
        waitFor("failed action", () -> backend.events("PC_MESSAGE_ACTION_FAILED").size() == 1);
        assertEquals("b5", backend.events("PC_MESSAGE_ACTION_FAILED").get(0).getJSONObject("body").getString("actionId"));
        // Four success events are expected, one for each of the four buttons that opened a target.
        waitFor("actions", () -> backend.events("PC_MESSAGE_ACTION_SUCCESS").size() == 4);

        // The action button posts to /deepAction/FREEZE, and the reply shows the success template
        // as the dialog message. The test therefore waits for a dialog other than the failure one.
        content.getChildAt(6).performClick();
        waitFor("action answer", () -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        assertEquals("Frozen for 2 weeks", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend.requests.contains("POST /deepAction/FREEZE"));
    }

    @Test
    public void settingsOpenFromBothItemsAndTheirResultUpdatesTheMuteItem() throws Exception {
        // c2 is opened with notifications off, so the mute item is visible.
        MessageListActivity activity = openParcelled("c2", "Coach", false);
        ShadowActivity screen = shadowOf(activity);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.conversation_mute_button).isVisible());
        // Both the settings item and the mute item start ConversationInfoActivity for a result.
        menu.performIdentifierAction(R.id.conversation_settings_button, 0);
        assertEquals(ConversationInfoActivity.class.getName(), screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu.performIdentifierAction(R.id.conversation_mute_button, 0);
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();

        ConversationInfoActivity info = open(ConversationInfoActivity.class, settings.intent);
        Switch notifications = info.findViewById(R.id.conversation_notification_switch);
        // The switch reflects the parcelled notification state, which is off.
        assertFalse(notifications.isChecked());
        // Toggling the switch sets RESULT_OK with a result intent. Feeding that result back is
        // expected to turn notifications on, which hides the mute item.
        notifications.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        screen.receiveResult(settings.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertFalse(menu.findItem(R.id.conversation_mute_button).isVisible());
    }
}
