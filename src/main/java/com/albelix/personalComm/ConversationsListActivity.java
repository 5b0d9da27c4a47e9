/*
 * Lists the current user's conversations from an AppSync GraphQL query, fetched from the network
 * each time the screen starts. The response is stored through AppSyncConversationMessageProvider.
 * The list it returns then replaces the contents of the shared conversations list on the main
 * thread, before the adapter is notified. Errors, a missing member id and an empty result each
 * show a flash message, and only errors offer a retry that repeats the fetch. Tapping a row opens
 * MessageListActivity with that conversation.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.config.Config;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.PCConversation;
import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The signed-in user's conversations with their unread counts; a tap opens the conversation.
 */
public class ConversationsListActivity extends BaseActivity {

    /**
     * Shared by the fetch callbacks and the adapter. It is changed in place and only on the main
     * thread, so the adapter keeps reading the same list object.
     */
    private final List<PCConversation> conversations = new ArrayList<>();
    private RecyclerView recyclerView;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversations_list_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(R.string.conversations_title);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and fetchConversations refills it.
        recyclerView.setAdapter(new ConversationAdapter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counts change while a conversation is open, so the list is fetched each time it shows.
        fetchConversations();
    }

    private void fetchConversations() {
        AppUser appUser = Config.getInstance().getCurrentUser();
        // Without a signed-in user or a member id there is nothing to query, so the no-data notice
        // shows without retry and no request is sent.
        if (appUser == null || appUser.getMemberId() == null) {
            showNotice("", getString(R.string.conversations_no_data), false);
            return;
        }
        // onResponse and onFailure both hide it again.
        showProgressWheelWithText(getString(R.string.fetching_conversations));
        // NETWORK_ONLY skips the AppSync cache, so unread counts come from the server on every
        // fetch.
        AppSyncClientFactory.getInstance(this)
                .query(GetUserConversationsQuery.builder().userId(appUser.getMemberId()).build())
                .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<GetUserConversationsQuery.Data> response) {
                        // Stored before the screen shows them, so the unread totals read the same counts.
                        final List<PCConversation> stored = response.hasErrors() || response.data() == null || response.data().getUserConversations() == null
                                ? null : AppSyncConversationMessageProvider.getInstance().storeConversations(response.data().getUserConversations().items());
                        // Views may only change on the main thread, and this callback is not
                        // promised to run there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressWheel(true);
                                // Null means the response had errors or lacked data or its
                                // conversation list; retry is offered because the query may
                                // succeed next time.
                                if (stored == null) {
                                    showNotice(getString(R.string.message_list_unknown_error_title), getString(R.string.conversations_error), true);
                                    return;
                                }
                                // Cleared and refilled in place, so the adapter, which reads this
                                // field, sees the new rows after notifyDataSetChanged.
                                conversations.clear();
                                conversations.addAll(stored);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                // An empty but valid answer shows the no-data notice without
                                // retry; otherwise any earlier notice is hidden.
                                if (conversations.isEmpty()) {
                                    showNotice("", getString(R.string.conversations_no_data), false);
                                } else {
                                    flashMessage.hide(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(@Nonnull final ApolloException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressWheel(true);
                                // A network exception gets the no-internet title and any other
                                // failure gets the generic error title; both keep the retry.
                                showNotice(getString(e instanceof ApolloNetworkException ? R.string.message_list_no_internet_title
                                        : R.string.message_list_unknown_error_title), getString(R.string.conversations_error), true);
                            }
                        });
                    }
                });
    }

    private void showNotice(String title, String text, boolean retry) {
        // With retry false no action is passed; with retry true the action hides the message and
        // fetches again.
        showFlashMessage(flashMessage, title, text, !retry ? null : new Runnable() {
            @Override
            public void run() {
                flashMessage.hide(true);
                fetchConversations();
            }
        });
    }

    private void openConversation(PCConversation conversation) {
        Intent intent = new Intent(this, MessageListActivity.class);
        // The conversation travels as a Parceler parcel under the same key
        // ConversationInfoActivity reads.
        intent.putExtra("PCConversation_PARCEL_KEY", Parcels.wrap(PCConversation.class, conversation));
        startActivity(intent);
    }

    /**
     * Binds rows straight from the activity's conversations list and holds no data of its own.
     */
    private class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView unread;

            Holder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.conversation_title);
                unread = (TextView) view.findViewById(R.id.conversation_unread_count);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_conversation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // final so the click listener captures this row's conversation instead of reading the
            // position again later.
            final PCConversation conversation = conversations.get(position);
            holder.name.setText(conversation.realmGet$name());
            int unreadCount = conversation.realmGet$unreadCount();
            // Counts above 99 are capped: 120 shows "99+", 99 shows "99", and 0 hides the badge on
            // the next line.
            holder.unread.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            holder.unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation(conversation);
                }
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }
}
