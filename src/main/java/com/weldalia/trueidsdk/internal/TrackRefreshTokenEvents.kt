/*
 * Carries refresh-token tracking events from senders to an observer through one channel.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

internal class TrackRefreshTokenEvents : TrackRefreshTokenEventsContract {
    companion object {
        /**
         * Shared by every instance through the companion object; a send waits until some collector
         * takes the event, and each event reaches only one collector.
         */
        private val eventChannel = Channel<TrackRefreshTokenModel>()
    }

    override fun observeTrackRefreshToken(): Flow<TrackRefreshTokenModel> =
        eventChannel.receiveAsFlow()

    override fun sendTrackRefreshToken(event: TrackRefreshTokenModel) {
        // Sending from a new IO scope keeps the caller from waiting while no one collects.
        CoroutineScope(Dispatchers.IO).launchCoroutine {
            eventChannel.send(event)
        }
    }
}
