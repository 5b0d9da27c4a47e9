/*
 * Shows a tag's items with the shared list-row layout, each with only its title and image.
 */
package com.albelix.shopFront.adapter;

import android.app.Activity;

import com.albelix.contrast.R;
import com.albelix.shopFront.modal.PlayListItem;

import java.util.ArrayList;

/**
 * The items of a tag.
 */
public class TagListAdapter extends ShopFrontRowAdapter {

    public TagListAdapter(Activity activity, ArrayList<PlayListItem> items) {
        super(activity, items, R.layout.shop_front_list_row);
    }

    /**
     * Left empty, so these rows have no tap action and no extra views.
     */
    @Override
    void bind(ViewHolder holder, PlayListItem row) {
    }
}
