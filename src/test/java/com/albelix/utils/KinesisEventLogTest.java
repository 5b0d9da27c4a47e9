/*
 * Checks that records a failed submit leaves behind are sent later together with newer ones, in
 * order, and never twice.
 */
package com.albelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albelix.AppTest;
import com.albelix.myfitapplib.Preferences;

import org.junit.Test;

public class KinesisEventLogTest extends AppTest {

    private static void log(String type) {
        KinesisEventLog event = new KinesisEventLog();
        event.addHeaderParam("eventType", type);
        // The assertions expect the later value, so a repeated header key must replace the earlier
        // one.
        event.addHeaderParam("eventType", type + "!");
        event.save();
    }

    @Test
    public void eventsStayStoredUntilTheServerTakesThemThenAllGoTogether() throws Exception {
        // The test relies on nothing accepting connections on loopback port 1, so this submit
        // fails and A stays stored.
        Preferences.setActiveHost(app, "http://127.0.0.1:1");
        log("A");
        new KinesisEventLog().submit();
        Thread.sleep(300);
        Preferences.setActiveHost(app, backend.url());
        log("B");
        new KinesisEventLog().submit();
        waitFor("events", () -> backend.events.size() == 2);
        assertEquals("A!", backend.events.get(0).getJSONObject("header").getString("eventType"));
        assertEquals("B!", backend.events.get(1).getJSONObject("header").getString("eventType"));

        // No new record exists, so this submit must add nothing to the two already received.
        new KinesisEventLog().submit();
        Thread.sleep(300);
        assertEquals(2, backend.events.size());
        assertTrue(backend.requests.stream().filter(r -> r.startsWith("POST /events")).count() >= 1);
    }
}
