package com.albelix.utils;

/** Kinds of activity the booking screens log with GSLogApi. */
public class GSErrorLog {

    public enum GSActivityLogTypes {
    }
}
