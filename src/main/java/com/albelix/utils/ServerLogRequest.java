/*
 * Builds one POST to /log/event on the active host, with the event type, module id, club id,
 * source, url and item fields. No listener is given, so nothing reads the answer.
 */
package com.albelix.utils;

import com.albelix.api.MFBaseRequest;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

/**
 * Logs one use of the app on the server (/log/event under the active host).
 */
public class ServerLogRequest extends MFBaseRequest {

    public enum EventType {
        MODULE_OPEN, NEWS_ARTICLE_VIEW, SHARE, APP_OPEN
    }

    public ServerLogRequest(EventType type, Module module, Integer clubId, EventSourceType source, String url, String itemId, String itemType) {
        super(Preferences.getActiveHost(App.instance()) + "/log/event", null);
        setRequestMethod(METHOD_POST);
        addParam("eventType", type.name());
        // A null module or source is sent as a null parameter instead of throwing.
        addParam("moduleId", module == null ? null : module.getId());
        addParam("clubId", clubId);
        addParam("source", source == null ? null : source.name());
        addParam("url", url);
        addParam("itemId", itemId);
        addParam("itemType", itemType);
    }
}
