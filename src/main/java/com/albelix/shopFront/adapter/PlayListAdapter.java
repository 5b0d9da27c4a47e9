/*
 * A shop front row adapter for playlists. Each row's image height follows the window width, and
 * its view-all button starts PlayListViewAllActivity with the row id and the module parcel taken
 * from the host activity's intent.
 */
package com.albelix.shopFront.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.albelix.contrast.R;
import com.albelix.shopFront.PlayListViewAllActivity;
import com.albelix.shopFront.modal.PlayListItem;

import java.util.ArrayList;

/**
 * The playlists of a shop front: image at 16:9 of the window width, title, and "view all", which
 * opens the collection with the screen's module.
 */
public class PlayListAdapter extends ShopFrontRowAdapter {

    /**
     * A width in pixels from the caller, used only for the image height.
     */
    private final int windowWidth;

    public PlayListAdapter(Activity activity, ArrayList<PlayListItem> rows, int windowWidth) {
        super(activity, rows, R.layout.playlist_row);
        this.windowWidth = windowWidth;
    }

    @Override
    void bind(ViewHolder holder, final PlayListItem row) {
        // 0.56 times the width is about 9/16. A width of 1080 gives 604.8, and the cast truncates
        // it to 604.
        holder.image.getLayoutParams().height = (int) (0.56 * windowWidth);
        holder.itemView.findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlayListViewAllActivity.class);
                intent.putExtra("detail_view_article_id", row.id);
                // The parcel is forwarded from the activity's own intent, so that activity must
                // have been started with it. The cast selects the Parcelable overload of putExtra.
                intent.putExtra("Module_PARCEL_KEY", (Parcelable) activity.getIntent().getParcelableExtra("Module_PARCEL_KEY"));
                activity.startActivity(intent);
            }
        });
    }
}
