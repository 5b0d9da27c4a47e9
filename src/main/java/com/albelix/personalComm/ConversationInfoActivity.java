/*
 * Reads the conversation from the intent, shows its name and sets the switch from its stored
 * notification status. Only a toggle sets a result, so leaving without one returns the default
 * RESULT_CANCELED.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.albelix.contrast.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.PCConversation;

import org.parceler.Parcels;

/**
 * A conversation's settings: its notifications on or off. A change is the screen's result, under
 * "PCUserConversation_PARCEL_RESULT_KEY".
 */
public class ConversationInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversation_info_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(R.string.conversation_settings);
        PCConversation conversation = Parcels.unwrap(getIntent().getParcelableExtra("PCConversation_PARCEL_KEY"));
        ((TextView) findViewById(R.id.conversation_title)).setText(conversation.realmGet$name());
        Switch notifications = (Switch) findViewById(R.id.conversation_notification_switch);
        // Set before the listener is attached, so showing the stored status does not count as a
        // change.
        notifications.setChecked(conversation.realmGet$notificationStatus());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle replaces the result, so the last position wins; toggling back still
                // returns RESULT_OK with the original value.
                setResult(RESULT_OK, new Intent().putExtra("PCUserConversation_PARCEL_RESULT_KEY", isChecked));
            }
        });
    }
}
