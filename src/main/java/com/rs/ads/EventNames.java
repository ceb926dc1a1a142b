/*
 * Event name strings kept as public static fields; they are not final, so any code can reassign
 * them.
 */
package com.rs.ads;

public final class EventNames {

    public static String UI_ACTION = "ui_action";
    public static String SYSTEM = "system";
    public static String GENERAL = "general";
    public static String SET_CONFIG = "set_config";
    public static String CLICK = "click";
    public static String REFERRER = "referrer";
    public static String SET_ENABLED_TO = "set_enabled_to";
}
