/*
 * Receives screen records from a flow, logs each one as JSON and hands it to the global analytics
 * listener, which may be absent.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.trueidsdk.internal.CancellationHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ScreenAnalyticsCollector(
    private val callback: CancellationHandler
) : FlowCollector<Screens> {
    override suspend fun emit(value: Screens) {
        try {
            Timber.d("(AuthModule) analytics-screen : ${Gson().toJson(value)}")
            AuthManager.authAnalyticsListener?.onReceiveScreen(value)
        } catch (e: CancellationException) {
            // A cancellation thrown while a value is delivered is reported to the callback instead
            // of propagating out of emit.
            callback.onCancelled(e)
        }
    }
}
