/*
 * Feeds the events channel's observed flow into an event analytics collector, suspending the caller
 * until collection of that flow ends.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import kotlinx.coroutines.CoroutineScope

internal class EventFlowCollector {
    suspend fun runCollect(scope: CoroutineScope) {
        AuthManager.broadcastAnalyticsEventRepository.observeEvents()
            .collect(EventAnalyticsCollector(DefaultCancellationHandler()))
    }
}
