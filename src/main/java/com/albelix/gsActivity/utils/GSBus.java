package com.albelix.gsActivity.utils;

/**
 * Flags that one screen raises for others to act on when they are shown again.
 */
public class GSBus {

    private static GSBus instance;

    private boolean needToUpdateBookingsList;

    public static synchronized GSBus getInstance() {
        if (instance == null) {
            instance = new GSBus();
        }
        return instance;
    }

    /**
     * Whether the user's bookings changed, so lists that show them should load again. Nothing in
     * this app raises it.
     */
    public boolean isNeedToUpdateBookingsList() {
        return needToUpdateBookingsList;
    }
}
