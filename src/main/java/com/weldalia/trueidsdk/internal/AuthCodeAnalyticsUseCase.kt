/*
 * Exposes the authorization state flow with a side effect: each value goes to the analytics
 * tracker before it reaches the collector. Tracking therefore only happens while something
 * collects the returned flow.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal class AuthCodeAnalyticsUseCase(
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val analyticsModelRepository: AnalyticsTracker
) : FlowRunner {
    override fun execute(): Flow<String> {
        return configAuthorizationRepository.observeState().onEach {
            analyticsModelRepository.track(it)
        }
    }
}
