/*
 * Collects the refresh-token state's observed flow into a refresh-token collector, and runCollect
 * suspends its caller until that flow ends.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import kotlinx.coroutines.CoroutineScope

internal class RefreshTokenFlowCollector {
    suspend fun runCollect(scope: CoroutineScope) {
        AuthManager.broadcastStateRefreshTokenRepository.observeTrackRefreshToken()
            .collect(RefreshTokenCollector(DefaultCancellationHandler()))
    }
}
