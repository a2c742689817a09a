/*
 * Takes Firebase tracking models from a flow, logs each one as JSON under a web-view state tag and
 * passes it to the global analytics listener.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.trueidsdk.internal.CancellationHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class FirebaseTrackCollector(
    private val callback: CancellationHandler
) : FlowCollector<AnalyticFirebaseModel> {
    override suspend fun emit(value: AnalyticFirebaseModel) {
        try {
            Timber.d("(AuthModule) state-webView : ${Gson().toJson(value)}")
            // When no analytics listener is set, the value is only logged.
            AuthManager.authAnalyticsListener?.onReceiveTrackFirebase(value)
        } catch (e: CancellationException) {
            callback.onCancelled(e)
        }
    }
}
