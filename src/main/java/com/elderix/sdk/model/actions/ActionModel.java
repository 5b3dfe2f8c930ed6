package com.elderix.sdk.model.actions;

/**
 * Action of a campaign's click, read from its "action" field.
 */
public enum ActionModel {
    WEBVIEW;

    /**
     * Unknown or missing names give null.
     */
    public static ActionModel fromName(String name) {
        for (ActionModel action : values()) {
            if (action.name().equalsIgnoreCase(name)) {
                return action;
            }
        }
        return null;
    }
}
