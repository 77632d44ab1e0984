/*
 * Analytics action names; toString yields each constant's name, sent unchanged.
 */
package net.garsatix.days.ui;

public enum UiEventType {
    item_select, button_click, check_change, back_press, date_set, button_long_click
}
