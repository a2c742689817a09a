/*
 * Collects the web view state's observed flow into a Firebase tracking collector, and runCollect
 * suspends until that flow ends.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import kotlinx.coroutines.CoroutineScope

internal class FirebaseFlowCollector {
    suspend fun runCollect(scope: CoroutineScope) {
        AuthManager.broadcastStateWebViewRepository.observeAnalytics()
            .collect(FirebaseTrackCollector(DefaultCancellationHandler()))
    }
}
