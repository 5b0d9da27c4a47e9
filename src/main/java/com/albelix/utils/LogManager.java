package com.albelix.utils;

import com.albelix.module.Module;

/**
 * Sends usage logs to the server; their answers are not read.
 */
public class LogManager {

    public static void logEvent(ServerLogRequest.EventType type, Module module, Integer clubId, EventSourceType source, String url, String itemId, String itemType) {
        new ServerLogRequest(type, module, clubId, source, url, itemId, itemType).fire();
    }
}
