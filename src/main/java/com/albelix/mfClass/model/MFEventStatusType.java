package com.albelix.mfClass.model;

/** The state of the session itself: as planned, changed (see its originals) or cancelled. */
public enum MFEventStatusType {
    SCHEDULED, CHANGED, CANCELLED;

    static MFEventStatusType from(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return SCHEDULED;
        }
    }
}
