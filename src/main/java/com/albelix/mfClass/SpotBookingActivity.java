/*
 * Builds a spot picker from the JSON text in the spotData extra: a title line, then one button per
 * spot, disabled when the spot is marked unavailable. Tapping a button returns RESULT_OK with that
 * spot's id and label in a map extra, then closes the screen. JSON that cannot be parsed closes
 * the screen without setting any result.
 */
package com.albelix.mfClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albelix.utils.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Lists the spots of "spotData" ({title, spots: [{spotId, label, available}]}). A tap on a free
 * spot returns it as "selectedSpot" = {spotId, label}.
 */
public class SpotBookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra("spotData"));
            TextView title = new TextView(this);
            title.setText(data.optString("title"));
            list.addView(title);
            JSONArray spots = data.optJSONArray("spots");
            for (int i = 0; spots != null && i < spots.length(); i++) {
                // getJSONObject throws for an element that is not an object. The catch then closes
                // the whole screen, even if earlier buttons were already added.
                final JSONObject spot = spots.getJSONObject(i);
                Button button = new Button(this);
                button.setText(spot.optString("label"));
                // A spot without an available flag counts as free.
                button.setEnabled(spot.optBoolean("available", true));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // HashMap is Serializable, so putExtra stores the selection as a
                        // Serializable extra under selectedSpot.
                        HashMap<String, String> selected = new HashMap<>();
                        selected.put("spotId", spot.optString("spotId"));
                        selected.put("label", spot.optString("label"));
                        setResult(RESULT_OK, new Intent().putExtra("selectedSpot", selected));
                        finish();
                    }
                });
                list.addView(button);
            }
        } catch (JSONException e) {
            finish();
        }
    }
}
