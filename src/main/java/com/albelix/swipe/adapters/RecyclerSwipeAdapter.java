package com.albelix.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter whose cells hold a SwipeLayout; mItemManger keeps at most one of them
 * open.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final ItemManager mItemManger = new ItemManager();

    /** The id of the SwipeLayout in the cell at the position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public class ItemManager {

        private final Set<SwipeLayout> layouts = new HashSet<>();

        /** Takes the cell's SwipeLayout in closed, as a bound cell shows a new row. */
        public void bindView(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            layouts.add(layout);
            layout.close();
            layout.setSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    for (SwipeLayout other : layouts) {
                        if (other != opened) {
                            other.close();
                        }
                    }
                }
            });
        }
    }
}
