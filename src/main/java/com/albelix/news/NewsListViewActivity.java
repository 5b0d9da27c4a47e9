/*
 * Builds the adapter and a layout manager chosen from the module's layout option, then calls
 * startLoading. The request comes from newRequest, and showRows hands the loaded articles to the
 * adapter.
 */
package com.albelix.news;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.BaseApiClient;
import com.albelix.contrast.R;
import com.albelix.utils.ModuleListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a news module, in the layout the module names (its param1, a NewsLayoutOptions
 * name; a list without one).
 */
public class NewsListViewActivity extends ModuleListActivity<NewsListRequest> {

    private NewsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createModuleList(savedInstanceState, R.layout.news_list_activity);
        adapter = new NewsListAdapter(this, new ArrayList<News>());
        adapter.type = layoutOption().id;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // GRID_VIEW gives two columns; every other option gives a single-column list.
        recyclerView.setLayoutManager(adapter.type == NewsLayoutOptions.GRID_VIEW.id
                ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Called last so the adapter exists before any rows arrive.
        startLoading();
    }

    @Override
    protected BaseApiClient newRequest(BaseApiClient.Listener<NewsListRequest> listener) {
        return new NewsListRequest(getModule().getId(), listener);
    }

    @Override
    protected List<News> showRows(NewsListRequest response) {
        // The adapter takes the rows, and the same list is returned to the caller.
        adapter.setData(response.rows);
        return response.rows;
    }

    private NewsLayoutOptions layoutOption() {
        try {
            // valueOf throws on a null or unrecognised param1, and either case falls back to
            // LIST_VIEW.
            return NewsLayoutOptions.valueOf(getModule().getParam1());
        } catch (Exception e) {
            return NewsLayoutOptions.LIST_VIEW;
        }
    }
}
