package com.albelix.personalComm;

/**
 * Hears taps on a message's images and buttons.
 */
public interface MessageListClickListener {

    /**
     * @param o the tapped part of the message: a JSONObject with its "type" (Image, Button,
     *          ActionButton) and that type's keys
     */
    void clickOnMessageAction(PCMessage pcMessage, Object o);
}
