/*
 * Lists the four news list layouts, each with a numeric id that NewsListAdapter compares against
 * its view type, a name and an icon drawable.
 */
package com.albelix.news;

import com.albelix.contrast.R;

public enum NewsLayoutOptions {
    LIST_VIEW(0, "LIST_VIEW", R.drawable.ic_action_layout_list),
    GRID_VIEW(1, "GRID_VIEW", R.drawable.ic_action_layout_grid),
    CARD_VIEW(2, "CARD_VIEW", R.drawable.ic_action_layout_card),
    CARD_VIEW_OVERLAY(3, "CARD_VIEW_OVERLAY", R.drawable.ic_action_layout_card_overlay)
    ;

    /**
     * Values 0 to 3 here must match the values assigned to NewsListAdapter.type.
     */
    int id;
    String name;
    int icon;

    NewsLayoutOptions(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
