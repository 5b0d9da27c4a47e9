package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.GSErrorLog;

/** Logs a booking activity on the server (/log/event under the active host) with its params. */
public class GSLogApi extends MFBaseRequest {

    public GSLogApi(BaseApiClient.Listener listener, GSErrorLog.GSActivityLogTypes type) {
        super(Preferences.getActiveHost(App.instance()) + "/log/event", listener);
        setRequestMethod(METHOD_POST);
        addParam("eventType", String.valueOf(type));
    }
}
