/*
 * Each invoke returns the result of the component factory's createAnalyticsEventQueue, typed as an
 * analytics event repository, and nothing is cached here.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.AnalyticsEventRepository
import com.weldalia.trueidsdk.internal.ComponentFactory

internal object BroadcastStateWebViewRepositoryProvider : () -> AnalyticsEventRepository {
    override fun invoke(): AnalyticsEventRepository =
        ComponentFactory.INSTANCE.createAnalyticsEventQueue()
}
