package com.albelix.gsActivity.extend;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.module.Module;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import org.parceler.Parcels;

/**
 * Base of the pages a module screen (a BaseActivity) shows: the module from the "Module_PARCEL_KEY"
 * argument, and the host screen's title, progress wheel, refresh colours and event logger.
 */
public abstract class ActivityBaseFragment extends Fragment {

    private Module module;

    public Module getModule() {
        if (module == null && getArguments() != null) {
            module = Parcels.unwrap(getArguments().getParcelable("Module_PARCEL_KEY"));
        }
        return module;
    }

    /** Called by the host when it shows the page. */
    public void pageDidLoad() {
    }

    protected abstract void userDidClickOnLoginButton();

    public void setTitle(String title) {
        host().getActiveActionBar().setTitle(title);
    }

    public void updateRefreshColor(SwipeRefreshLayout refreshLayout) {
        host().updateRefreshColor(refreshLayout);
    }

    public void hideProgressWheel(boolean animated) {
        host().hideProgressWheel(animated);
    }

    public KinesisEventLog getEventLogger() {
        return host().getEventLogger();
    }

    private BaseActivity host() {
        return (BaseActivity) getActivity();
    }
}
