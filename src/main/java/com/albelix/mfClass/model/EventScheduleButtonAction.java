package com.albelix.mfClass.model;

/** One step of a schedule button's action chain. */
public class EventScheduleButtonAction {

    public enum ActionType {
        appLink, deepLink, successAction, apiRequest, livestream, eligibility
    }

    public ActionType type;
    public boolean isCompleted;

    public EventScheduleButtonAction(ActionType type) {
        this.type = type;
    }
}
