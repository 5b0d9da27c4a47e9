/*
 * Binds a list of PCMessage records to a RecyclerView whose sticky headers group the messages by
 * calendar day. Each row shows the message text, hidden when empty, and then one view per entry of
 * the message's JSON attachments array: an image for entries of type "Image" and a labelled button
 * for every other entry. Taps on either view go to the MessageListClickListener with the message
 * and that entry's JSONObject. getHeaderId gives the same id to messages of the same day, and
 * messages with equal ids share one header.
 */
package com.albelix.personalComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A conversation's messages under a sticky header per day: each message's text, then its images
 * and buttons, whose taps go to the listener.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder>
        implements StickyRecyclerHeadersAdapter<MessageListAdapter.HeaderHolder> {

    /**
     * Receives every image and button tap from every row.
     */
    private final MessageListClickListener listener;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setData is called.
     */
    private ArrayList<PCMessage> list = new ArrayList<>();

    public MessageListAdapter(MessageListClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list itself: items the caller adds later show after notifyItemInserted. */
    public void setData(ArrayList<PCMessage> list) {
        this.list = list;
        // Rebinds every row and recomputes every header id, because the new list may differ in
        // every position.
        notifyDataSetChanged();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final LinearLayout content;

        MessageHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.message_text);
            content = (LinearLayout) view.findViewById(R.id.message_content);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final PCMessage message = list.get(position);
        String text = message.realmGet$text();
        holder.text.setText(text);
        // GONE rather than INVISIBLE, so an empty text takes no space above the attachments.
        holder.text.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        // Holders are recycled, so the views added for the message bound before must be removed
        // before this message's attachments are added.
        holder.content.removeAllViews();
        // With no attachments, the row keeps the content area that was just emptied and shows only
        // the text.
        if (message.realmGet$attachments() == null) {
            return;
        }
        try {
            // The string is parsed again on every bind, so each bind builds new JSONObjects, and
            // the listener receives the object from the latest bind.
            JSONArray attachments = new JSONArray(message.realmGet$attachments());
            for (int i = 0; i < attachments.length(); i++) {
                final JSONObject attachment = attachments.getJSONObject(i);
                View view;
                if ("Image".equals(attachment.optString("type"))) {
                    // The message id is written into the image entry's object so that the listener
                    // receives it with the tap. Button entries are passed without it.
                    attachment.put("messageId", message.realmGet$id());
                    ImageView image = (ImageView) LayoutInflater.from(holder.itemView.getContext())
                            .inflate(R.layout.mf_message_image, holder.content, false);
                    Glide.with(image).load(attachment.optString("url")).into(image);
                    view = image;
                } else {
                    Button button = (Button) LayoutInflater.from(holder.itemView.getContext())
                            .inflate(R.layout.mf_message_button, holder.content, false);
                    // optString returns "" for an absent key, so an entry with no label gives a
                    // button with empty text.
                    button.setText(attachment.optString("label"));
                    view = button;
                }
                // message and attachment are final per iteration, so each view's listener reports
                // the entry it was built for.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.clickOnMessageAction(message, attachment);
                    }
                });
                holder.content.addView(view);
            }
        } catch (JSONException ignored) {
            // a message whose attachments can't be read shows its text only
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The message's day in the device's zone, e.g. 2024045 for 14 Feb 2024. */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(list.get(position).realmGet$createdTime());
        // The day of the year is at most 366, so multiplying the year by 1000 keeps days apart.
        // For example, 31 Dec 2024, a leap year, gives 2024 * 1000 + 366 = 2024366, which is still
        // below 2025001 for 1 Jan 2025.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_message_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        ((TextView) holder.itemView).setText(DateUtils.getLocalDateString(list.get(position).realmGet$createdTime(), true));
    }
}
