/*
 * Analytics event category; the constant's name is the string sent.
 */
package net.garsatix.days.ui;

public enum UiCategory {
    ui_action
}
