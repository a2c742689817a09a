/*
 * Passes Events from senders to observers through one rendezvous channel shared by all instances.
 * sendEvents launches a coroutine on the IO dispatcher for each send.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.Events
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class EventBus: EventsChannel {
    companion object {
        /**
         * Capacity 0 makes each send suspend until a collector receives it. With several
         * collectors, each event goes to only one.
         */
        private val eventChannel = Channel<Events>(0)
    }
    override fun sendEvents(event: Events) {
        CoroutineScope(Dispatchers.IO).launchSafe {
            eventChannel.send(event)
        }
    }
    override fun observeEvents(): Flow<Events> = eventChannel.receiveAsFlow()
}
