/*
 * Shows the member's basket as a scrolling list of text rows. onCreate builds an empty vertical
 * list, then fires one request to /cart for the current member, adding the programId extra only
 * when it is present. The success callback adds one row per returned session title. The error
 * callback adds a single row holding the error's description. Both callbacks switch to the UI
 * thread before touching the list.
 */
package com.albelix.mfClass;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.contrast.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** The member's basket for the program in "programId": one row per session in it. */
public class MFCartListActivity extends BaseActivity {

    /**
     * Created in onCreate before the request is fired, so it is already set when either callback
     * adds a row.
     */
    LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mf_cart);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        AppUser user = AppUser.getMFUserForCurrentAccount();
        SLApiClient request = new SLApiClient("/cart", new SLApiClient.ResultListener<JSONObject>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing data array adds no rows, which leaves the screen empty.
                        JSONArray items = response.optJSONArray("data");
                        for (int i = 0; items != null && i < items.length(); i++) {
                            addRow(items.optJSONObject(i).optString("title"));
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addRow(error.getDescription());
                    }
                });
            }
        });
        // With no signed-in member, userId is still sent, as an empty string.
        request.addQueryParam("userId", user == null ? "" : user.getMemberId());
        if (getIntent().getStringExtra("programId") != null) {
            request.addQueryParam("programId", getIntent().getStringExtra("programId"));
        }
        request.fire();
    }

    private void addRow(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        // setPadding takes pixels, not density-independent units.
        row.setPadding(32, 24, 32, 24);
        list.addView(row);
    }
}
