/*
 * Shows one image full screen. After the layout and action bar are set up, Glide loads the URL
 * string from the starting intent into the layout's image view.
 */
package com.albelix.personalComm;

import android.os.Bundle;
import android.widget.ImageView;

import com.albelix.contrast.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * A message's image on the whole screen, from "mf_message_IMAGE_URL".
 */
public class ImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_image_preview_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // The extra must have been put as a String, or getStringExtra returns null.
        Glide.with(this).load(getIntent().getStringExtra("mf_message_IMAGE_URL")).into((ImageView) findViewById(R.id.image));
    }
}
