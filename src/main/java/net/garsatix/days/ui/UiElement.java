/*
 * Analytics event labels for UI elements; each name is sent unchanged.
 */
package net.garsatix.days.ui;

public enum UiElement {
    style, ok, cancel, options, new_day, input_day, notification, day,
    day_option_background, day_edit, day_delete, appwidget, startOne
}
