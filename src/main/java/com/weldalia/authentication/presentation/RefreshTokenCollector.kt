/*
 * Takes refresh-token state models from a flow, logs each one as JSON and forwards it to the
 * global analytics listener if one is set.
 */
package com.weldalia.authentication.presentation

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.trueidsdk.internal.CancellationHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class RefreshTokenCollector(
    private val callback: CancellationHandler
) : FlowCollector<TrackRefreshTokenModel> {
    override suspend fun emit(value: TrackRefreshTokenModel) {
        try {
            Timber.d("(AuthModule) state-refreshToken : ${Gson().toJson(value)}")
            AuthManager.authAnalyticsListener?.onReceiveStateRefreshToken(value)
        } catch (e: CancellationException) {
            // A cancellation during delivery is handed to the callback and is not rethrown from
            // emit.
            callback.onCancelled(e)
        }
    }
}
