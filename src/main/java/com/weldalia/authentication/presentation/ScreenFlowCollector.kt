/*
 * Collects the screens channel's observed flow into a screen analytics collector, and the call
 * suspends until that flow ends.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import kotlinx.coroutines.CoroutineScope

internal class ScreenFlowCollector {
    suspend fun runCollect(scope: CoroutineScope) {
        AuthManager.broadcastAnalyticsScreenRepository.observeScreens()
            .collect(ScreenAnalyticsCollector(DefaultCancellationHandler()))
    }
}
