/*
 * Declares a final class with no members at all.
 */
package net.garsatix.days.ui;

public final class UiMarker {

}
