package com.albelix.personalComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.AppTest;
import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.PCConversation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

public class PersonalCommTest extends AppTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected JSONObject data() throws Exception {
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

    static JSONObject message(String id, String conversationId, String to, String createdTime, String text) throws Exception {
        return new JSONObject().put("id", id).put("conversationId", conversationId).put("from", "club").put("to", to)
                .put("createdTime", createdTime).put("text", text);
    }

    @Before
    public void signIn() throws Exception {
        Config.getInstance().setCurrentUser(new AppUser(new JSONObject().put("memberId", "m9")));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private MessageListActivity openConversation(String id) {
        return open(MessageListActivity.class, new Intent(app, MessageListActivity.class).putExtra("detail_view_article_id", id));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheUsersConversationsWithUnreadCountsAndATapOpensTheConversation() throws Exception {
        ConversationsListActivity activity = open(ConversationsListActivity.class, new Intent(app, ConversationsListActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor("conversations", () -> list.getAdapter().getItemCount() == 2);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Front desk", text(first, R.id.conversation_title));
        assertEquals("2", text(first, R.id.conversation_unread_count));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.conversation_unread_count).getVisibility());

        first.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
        PCConversation conversation = Parcels.unwrap(next.getParcelableExtra("PCConversation_PARCEL_KEY"));
        assertEquals("c1", conversation.realmGet$conversationId());
        MessageListActivity messages = open(MessageListActivity.class, next);
        assertEquals("Front desk", text(messages.findViewById(R.id.toolbar), R.id.conversation_title));
        waitFor("messages", () -> messages.adapter.getItemCount() == 2);
    }

    @Test
    public void openingByIdFetchesStoresListsByDayAndMarksEachMessageOnce() throws Exception {
        AppSyncConversationMessageProvider provider = AppSyncConversationMessageProvider.getInstance();
        provider.updateUnreadCount();
        waitFor("stored unread total", () -> provider.lastUpdatedTotalUnreadCount == 2);

        MessageListActivity activity = openConversation("c1");
        waitFor("messages", () -> activity.adapter.getItemCount() == 2);
        assertEquals("Front desk", text(activity.findViewById(R.id.toolbar), R.id.conversation_title));
        assertEquals("Welcome", activity.list.get(0).realmGet$text());
        assertNotEquals(activity.adapter.getHeaderId(0), activity.adapter.getHeaderId(1));
        waitFor("read times", () -> backend.find("messages", "id", "m2").has("readTime") && backend.find("messages", "id", "m1").has("readTime"));
        assertTrue(backend.find("messages", "id", "m2").has("receivedTime"));
        assertTrue(!backend.find("messages", "id", "x1").has("readTime"));
        waitFor("unread reset", () -> backend.list("userConversations").optJSONObject(0).optInt("unreadCount") == 0);
        waitFor("local unread reset", () -> Realm.getDefaultInstance().where(PCConversation.class).equalTo("conversationId", "c1").findFirst().realmGet$unreadCount() == 0);
        waitFor("synced", () -> Realm.getDefaultInstance().where(PCMessage.class).equalTo("id", "m2").findFirst().realmGet$syncReadTime());
        waitFor("events", () -> backend.events("PC_MESSAGE_VIEWED").size() == 2 && backend.events("PC_MESSAGE_RECEIVED").size() == 1);
        assertEquals("m2", backend.events("PC_MESSAGE_RECEIVED").get(0).getJSONObject("body").getString("messageId"));
        assertEquals(1, backend.events("PC_MESSAGE_LIST_SUCCESS").size());

        opened.remove(0).pause().stop().destroy();
        waitFor("unread total after the visit", () -> provider.lastUpdatedTotalUnreadCount == 0);
        MessageListActivity again = openConversation("c1");
        waitFor("messages again", () -> again.adapter.getItemCount() == 2);
        Thread.sleep(300);
        waitFor("events", () -> backend.events("PC_MESSAGE_VIEWED").size() == 2);
    }
}
