package com.albelix.utils;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.contrast.R;

import java.util.List;

/**
 * Base of a module's screen that lists what one request answers: the module's name as title,
 * pull-to-refresh, and a flash message when the list is empty or the request fails (with a retry).
 */
public abstract class ModuleListActivity<T extends BaseApiClient> extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    private final BaseApiClient.Listener<T> listListener = new BaseApiClient.Listener<T>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final T response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    if (showRows(response).isEmpty()) {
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

    /** Logs the module's opening, shows the layout under the module's name and sets up the refresh. */
    protected void createModuleList(Bundle savedInstanceState, int layout) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(layout);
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
    }

    /** The first load, with the refresh indicator showing. */
    protected void startLoading() {
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        flashMessage.hide(false);
        newRequest(listListener).fire();
    }

    /** The request for the module's rows, answering the listener. */
    protected abstract BaseApiClient newRequest(BaseApiClient.Listener<T> listener);

    /** Shows the answer's rows and returns them. */
    protected abstract List<?> showRows(T response);
}
