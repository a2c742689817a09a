/*
 * Turns each reported error into a TrackRefreshTokenModel holding the event name, exception text
 * and trace id, and sends it through the refresh-token tracking contract.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel

internal class RefreshTokenTracker(
    private val broadcastStateRefreshTokenRepository: TrackRefreshTokenEventsContract,
) : ErrorNotifier {
    override fun notifyError(eventName: String, ex: String?, traceId: String?) {
        broadcastStateRefreshTokenRepository.sendTrackRefreshToken(
            TrackRefreshTokenModel(
                eventName,
                ex,
                traceId,
            ),
        )
    }
}
