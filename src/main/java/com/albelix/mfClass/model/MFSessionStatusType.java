package com.albelix.mfClass.model;

/** The signed-in member's booking of a session. */
public enum MFSessionStatusType {
    UNKNOWN, NONE, BOOKED, WAITLISTED;

    static MFSessionStatusType from(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
