/*
 * Passes Screens objects from senders to observers through one channel held in the companion
 * object, so all instances share it.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.Screens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

internal class ScreensChannelImpl : ScreensChannel {

    companion object {
        /**
         * Unbuffered: each send waits for a collector, hence the separate IO coroutine per send.
         * Each element reaches only one collector.
         */
        private val channel = Channel<Screens>()
    }

    override fun sendScreen(screens: Screens) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            channel.send(screens)
        }
    }

    override fun observeScreens(): Flow<Screens> {
        return channel.receiveAsFlow()
    }
}
