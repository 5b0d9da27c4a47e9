package com.albelix.home;

import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.model.ModelHomeScreen;

import java.util.ArrayList;

/**
 * Fetches the active club's home screen (/home/screen), for the screen's size in "w" and "h". On
 * success its tiles, layout and id are in homeTiles, homeLayout and homeScreenId.
 */
public class HomeRequest extends HomeContentResponse {

    public ArrayList<Module> homeTiles;
    public String homeLayout;
    public int homeScreenId;

    public HomeRequest(Listener listener) {
        super(listener);
        url = Preferences.getActiveHost(App.instance()) + "/home/screen";
    }

    /** Asks the server for a fresh home screen rather than the one it last gave. */
    public void setForceRefresh(boolean forceRefresh) {
        addParam("forceRefresh", forceRefresh);
    }

    @Override
    protected void handleModal(Object modal) {
        ModelHomeScreen homeScreen = (ModelHomeScreen) modal;
        homeTiles = homeScreen.tiles;
        homeLayout = homeScreen.layout;
        homeScreenId = homeScreen.homeScreenId;
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }
}
