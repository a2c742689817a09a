package com.weldalia.trueidsdk.internal;

public interface EventTracker {
    /**
     * Track an event.
     * @param event Event name
     */
    void trackEvent(String event);
}
