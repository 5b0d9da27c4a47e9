/*
 * Shows News rows in a RecyclerView in one of four layouts. The public type field is returned as
 * the view type for every position, so all rows share one layout, chosen in onCreateViewHolder by
 * matching NewsLayoutOptions ids; any unmatched value falls through to the overlay card. Each
 * ViewHolder binds a title, a thumbnail and a date, and a tap opens NewsDetailActivity with the
 * article and module parceled into the intent. The context must be a NewsListViewActivity, because
 * onClick casts it to get the module.
 */
package com.albelix.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.contrast.R;
import com.albelix.module.Module;
import com.albelix.utils.DateUtils;

import java.util.ArrayList;

import org.parceler.Parcels;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    /**
     * The constructor replaces this list; if it passes null, getItemCount returns 0 and getItem
     * returns null.
     */
    private ArrayList<News> rows = new ArrayList<News>();
    private Context context;
    /**
     * Every row uses this layout; a new value applies once rows are bound again, for example after
     * setData.
     */
    public int type = 0;
    
    public NewsListAdapter(Context context, ArrayList<News> rows) {
        this.context = context;
        this.rows = rows;
    }

    public News getItem(int p) {
        try {
            // Out-of-range positions or a null list give null instead of throwing.
            return rows.get(p);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<News> rows) {
        // The given list is used directly rather than copied, and the whole view refreshes.
        this.rows = rows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0, 1 or 2 picks list, grid or card; 3 or any other value, e.g. 7, gets the overlay
        // card.
        if (viewType == NewsLayoutOptions.LIST_VIEW.id) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_list_item, parent, false);
            return new ViewHolder(v);
        } else if (viewType == NewsLayoutOptions.GRID_VIEW.id) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_grid_item, parent, false);
            return new ViewHolder(v);
        } else if (viewType == NewsLayoutOptions.CARD_VIEW.id) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_item, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_overlay_item, parent, false);
            ((TextView) v.findViewById(R.id.title)).setTextColor(Color.WHITE);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindRow(getItem(position));
    }

    public void remove(int pos) {
        // Removes from the same list the caller passed in; rows after pos shift down by one
        // position.
        rows.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }
    
    @Override
    public long getItemId(final int position) {
        // The ID equals the position, so it changes whenever rows move or are removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private News row;
        TextView title;
        ImageView imageView;
        TextView publishDateView;
        
        ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            // Layouts without R.id.date give null here, which bindRow checks before use.
            publishDateView = (TextView) itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
        }

        /**
         * A null row or field makes the exceptions below print and be swallowed. A failed title
         * skips the image load, because both are in one try. A row without a thumbnail loads
         * nothing, which clears the picture a recycled view still shows.
         */
        public void bindRow(News row) {
            this.row = row;
            try {
                title.setText(row.getTitle());
                Uri imgUri = row.getThumbImageUrl() == null ? null : Uri.parse(row.getThumbImageUrl());
                Glide.with(context).load(imgUri).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(publishDateView != null) {
                    publishDateView.setText(DateUtils.getLocalDateString(row.getPublishDate(), true));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
            // Puts the module under the key BaseActionBarActivity.getModule reads, and the article
            // under "News_PARCEL_KEY", which NewsDetailActivity.onCreate unwraps.
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, ((NewsListViewActivity) context).getModule()));
            intent.putExtra("News_PARCEL_KEY", Parcels.wrap(News.class, row));
            v.getContext().startActivity(intent);
        }
    }
}
