/*
 * Accepts analytics events through sendAnalyticsEvent and exposes a Flow that callers collect to
 * observe analytics.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel;

import kotlinx.coroutines.flow.Flow;

public interface AnalyticsEventRepository {

    void sendAnalyticsEvent(AnalyticFirebaseModel analyticFirebaseModel);

    Flow<AnalyticFirebaseModel> observeAnalytics();
}
