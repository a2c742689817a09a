/*
 * Receives event records from a flow, logs each one as JSON and passes it to the global analytics
 * listener when one is set.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.Events
import com.weldalia.trueidsdk.internal.CancellationHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class EventAnalyticsCollector(
    private val callback: CancellationHandler
) : FlowCollector<Events> {
    override suspend fun emit(value: Events) {
        try {
            Timber.d("(AuthModule) analytics-event : ${Gson().toJson(value)}")
            AuthManager.authAnalyticsListener?.onReceiveEvent(value)
        } catch (e: CancellationException) {
            // A cancellation raised during delivery goes to the callback, so emit returns normally
            // instead of rethrowing it.
            callback.onCancelled(e)
        }
    }
}
