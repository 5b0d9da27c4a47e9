package com.albelix.news;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.contrast.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

/**
 * The articles of a news module, in the layout the module names (its param1, a NewsLayoutOptions
 * name; a list without one).
 */
public class NewsListViewActivity extends BaseActivity {

    private NewsListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    BaseApiClient.Listener listListener = new BaseApiClient.Listener<NewsListRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final NewsListRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setData(response.rows);
                    if (response.rows.isEmpty()) {
                        showFlashMessage(flashMessage, getString(R.string.No_News_found_), "", null);
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showFlashMessage(flashMessage, error.getTitle(), error.getDescription(), new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(getModule().getName());

        flashMessage = findViewById(R.id.flash_message);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        adapter = new NewsListAdapter(this, new ArrayList<News>());
        adapter.type = layoutOption().id;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(adapter.type == NewsLayoutOptions.GRID_VIEW.id
                ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    private NewsLayoutOptions layoutOption() {
        try {
            return NewsLayoutOptions.valueOf(getModule().getParam1());
        } catch (Exception e) {
            return NewsLayoutOptions.LIST_VIEW;
        }
    }

    private void loadData() {
        flashMessage.hide(false);
        new NewsListRequest(getModule().getId(), listListener).fire();
    }
}
