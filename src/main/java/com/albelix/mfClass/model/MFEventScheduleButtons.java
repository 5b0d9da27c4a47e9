/*
 * Holds one server-defined schedule button parsed from JSON: its look, defaults for colours and
 * method, an optional eligibility licence, and the names of its steps in server order. The step
 * names are kept as strings in actionTypes. createActions turns them into
 * EventScheduleButtonAction objects, and getNextAction walks that list for the first step whose
 * isCompleted flag is still false. So the chain has to be built with createActions before it is
 * walked, and each step is marked completed as it finishes. The class is a Parceler parcel, but
 * the built step objects are not carried in it.
 */
package com.albelix.mfClass.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * A button the server defines for a session (book, cancel, waitlist, add to basket, ...): its
 * look, an optional confirmation, and the steps it runs in the order the server lists them.
 */
@Parcel
public class MFEventScheduleButtons {

    public enum EventScheduleButtonSuccessActionType {
        NAVIGATION("navigation"), LINK("link");

        private final String value;

        EventScheduleButtonSuccessActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ButtonTitleType {
        CHECKOUT("CHECKOUT"), ADDTOCART("ADDTOCART");

        private final String value;

        ButtonTitleType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** What the screen shows after a plain api answer when neither dialog nor animation is asked. */
    public enum ClientAction {
        ShowToast, None
    }

    /** The licence a member must hold before the button's request runs. */
    @Parcel
    public static class Eligibility {
        public String licence;
        public String contextId;
    }

    public String alertTitle;
    public String alertMessage;
    public String eventName;
    public String bodyString;
    public boolean showOkButton;
    public boolean showSuccessAnimation;
    String buttonName;
    String buttonBgColor;
    String buttonBorderColor;
    String buttonTextColor;
    String title;
    String url;
    String method;
    String linkUrl;
    String successActionType;
    ClientAction clientSuccessAction = ClientAction.None;
    Eligibility eligibility;
    /** The step types in the order they run. */
    List<String> actionTypes = new ArrayList<>();
    /**
     * Transient, so only actionTypes survives parcelling; createActions rebuilds this list from
     * it.
     */
    @Transient
    List<EventScheduleButtonAction> actions = new ArrayList<>();

    public MFEventScheduleButtons() {
    }

    public MFEventScheduleButtons(JSONObject json) {
        alertTitle = json.optString("alertTitle", null);
        alertMessage = json.optString("alertMessage", null);
        eventName = json.optString("eventName", null);
        bodyString = json.optString("bodyString", null);
        showOkButton = json.optBoolean("showOkButton");
        showSuccessAnimation = json.optBoolean("showSuccessAnimation");
        buttonName = json.optString("buttonName", null);
        buttonBgColor = json.optString("buttonBgColor", "FFFFFF");
        // The border falls back to the background already parsed. A button sent with only
        // buttonBgColor 336699 gets a 336699 border, and with neither value both are FFFFFF.
        buttonBorderColor = json.optString("buttonBorderColor", buttonBgColor);
        buttonTextColor = json.optString("buttonTextColor", "000000");
        title = json.optString("title", null);
        url = json.optString("url", null);
        // A button without a method is sent as POST.
        method = json.optString("method", "POST");
        linkUrl = json.optString("linkUrl", null);
        successActionType = json.optString("successActionType", null);
        // Only the exact text ShowToast switches the action; any other or missing value leaves
        // None.
        if ("ShowToast".equals(json.optString("clientSuccessAction"))) {
            clientSuccessAction = ClientAction.ShowToast;
        }
        JSONObject licence = json.optJSONObject("eligibility");
        // Eligibility stays null when the object is absent, so getEligibility returns null for
        // such buttons.
        if (licence != null) {
            eligibility = new Eligibility();
            eligibility.licence = licence.optString("licence", null);
            eligibility.contextId = licence.optString("contextId", null);
        }
        JSONArray types = json.optJSONArray("actions");
        // Names keep the server's order, and that is the order the chain runs in.
        for (int i = 0; types != null && i < types.length(); i++) {
            actionTypes.add(types.optString(i));
        }
    }

    /** Builds the chain afresh, every step not yet done. */
    public void createActions() {
        // A fresh list replaces the old one, so calling this again resets every step to not
        // completed.
        actions = new ArrayList<>();
        for (String type : actionTypes) {
            // valueOf needs the exact constant name, case included; any other name throws
            // IllegalArgumentException.
            actions.add(new EventScheduleButtonAction(EventScheduleButtonAction.ActionType.valueOf(type)));
        }
    }

    /** The first step not yet completed; null when the chain is done. */
    public EventScheduleButtonAction getNextAction() {
        // Steps are checked in list order. With the first step completed and the second not, the
        // second is returned, even if a later one is already completed.
        for (EventScheduleButtonAction action : actions) {
            if (!action.isCompleted) {
                return action;
            }
        }
        return null;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public String getButtonBorderColor() {
        return buttonBorderColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSuccessActionType() {
        return successActionType;
    }

    public ClientAction getClientSuccessAction() {
        return clientSuccessAction;
    }

    public Eligibility getEligibility() {
        return eligibility;
    }
}
