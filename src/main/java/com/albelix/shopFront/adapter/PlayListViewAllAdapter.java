/*
 * A shop front row adapter for the tags of one playlist collection, built from a PlayListSection;
 * a null section gives no rows. Tapping a row starts TagListActivity with the tag id. When the
 * host PlayListViewAllActivity has a module, the intent also carries that module's shop front id
 * and the module parcel from the activity's intent.
 */
package com.albelix.shopFront.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.albelix.contrast.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.PlayListViewAllActivity;
import com.albelix.shopFront.TagListActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListSection;

/**
 * The tags of a playlist collection; a tap opens the tag's list, in the shop front of the screen's
 * module.
 */
public class PlayListViewAllAdapter extends ShopFrontRowAdapter {

    public PlayListViewAllAdapter(PlayListViewAllActivity activity, PlayListSection section) {
        // section.rows is kept by reference, and getItemCount counts a null list as zero rows.
        super(activity, section == null ? null : section.rows, R.layout.shop_front_list_row);
    }

    public void setData(PlayListSection section) {
        // Passes the section's rows to the list version of setData, which also refreshes the view.
        setData(section == null ? null : section.rows);
    }

    @Override
    void bind(ViewHolder holder, final PlayListItem row) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TagListActivity.class);
                intent.putExtra("detail_view_article_id", row.id);
                // The cast holds because the constructor accepts only a PlayListViewAllActivity.
                ShopFrontModule module = ((PlayListViewAllActivity) activity).getShopFrontModule();
                // Without a module, the intent carries only the tag id.
                if (module != null) {
                    intent.putExtra(TagListActivity.SHOPFRONT_ID, module.getShopFrontId());
                    intent.putExtra("Module_PARCEL_KEY", (Parcelable) activity.getIntent().getParcelableExtra("Module_PARCEL_KEY"));
                }
                activity.startActivity(intent);
            }
        });
    }
}
