/*
 * Contract exposing the current analytics model and recording events by name.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AnalyticsModel;

public interface AnalyticsTracker {
    AnalyticsModel getAnalyticsModel();
    void track(String eventName);
}
