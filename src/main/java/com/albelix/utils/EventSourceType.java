package com.albelix.utils;

/**
 * How the user reached what an event tells of.
 */
public enum EventSourceType {
    NATURAL, PUSH, DEEP_LINK
}
