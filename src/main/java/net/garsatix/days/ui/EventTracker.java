package net.garsatix.days.ui;

/**
 * interface for ga tracking
 */
public interface EventTracker {

    /**
     * value may be null when the event carries no number, as with back presses.
     */
    void trackEvent(String category, String action, String label, Long value);
}
