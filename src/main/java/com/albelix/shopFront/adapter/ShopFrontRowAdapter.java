/*
 * A base RecyclerView adapter shared by the shop front lists. It inflates the subclass's layout
 * for each row, sets the title and image, and then calls bind for the subclass's own views and
 * listeners. A null rows list counts as empty, and setData swaps the list and redraws every row.
 * The layout must contain views with the ids title and image.
 */
package com.albelix.shopFront.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.contrast.R;
import com.albelix.shopFront.modal.PlayListItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of the shop front, each with a title and an image, in the subclass's row layout; bind says
 * what else a row shows and does.
 */
public abstract class ShopFrontRowAdapter extends RecyclerView.Adapter<ShopFrontRowAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
        }
    }

    protected final Activity activity;
    protected ArrayList<PlayListItem> rows;
    /**
     * The layout resource chosen by the subclass. Every row uses it, because the adapter has one
     * view type.
     */
    private final int layout;

    ShopFrontRowAdapter(Activity activity, ArrayList<PlayListItem> rows, int layout) {
        this.activity = activity;
        this.rows = rows;
        this.layout = layout;
    }

    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return rows == null ? 0 : rows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlayListItem row = rows.get(position);
        holder.title.setText(row.title);
        // A recycled holder keeps its last image, so a row without an image clears it instead of
        // showing the previous row's picture.
        if (row.image != null) {
            Glide.with(activity).load(Uri.parse(row.image)).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        // bind runs last, after the title and image are set, so a subclass can change what they
        // show.
        bind(holder, row);
    }

    /**
     * Called on every bind, including recycled holders, so listeners set here replace the ones set
     * for an earlier row.
     */
    abstract void bind(ViewHolder holder, PlayListItem row);
}
