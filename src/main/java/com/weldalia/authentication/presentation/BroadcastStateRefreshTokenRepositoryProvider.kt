/*
 * Each invoke asks the shared component factory for a refresh-token tracking channel, and this
 * object holds no instance of its own.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.ComponentFactory
import com.weldalia.trueidsdk.internal.TrackRefreshTokenEventsContract

internal object BroadcastStateRefreshTokenRepositoryProvider : () -> TrackRefreshTokenEventsContract {
    override fun invoke(): TrackRefreshTokenEventsContract =
        ComponentFactory.INSTANCE.createTrackRefreshToken()
}
