/*
 * Treats each Unit from a flow as a finished single sign-on, logging it and notifying the global
 * sign-on listener when one is set.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.CancellationHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class SsoCompletedCollector(
    private val callback: CancellationHandler
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        try {
            Timber.d("(AuthModule) interceptor-success")
            AuthManager.singleSignOnListener?.onCompleted()
        } catch (e: CancellationException) {
            // A cancellation goes to the callback rather than out of emit.
            callback.onCancelled(e)
        }
    }
}
