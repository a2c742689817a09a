/*
 * Relays unit signals through two channels held in the companion and shared by all instances:
 * reset pushes a refresh signal, and observers read refresh and event signals as flows.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

internal class ChannelEventSource : ViewModelFlows {
    companion object {
        /**
         * These are rendezvous channels: a send waits until a collector receives it, and with
         * several collectors each signal reaches only one of them.
         */
        private val refreshChannel = Channel<Unit>()
        private val eventChannel = Channel<Unit>()
    }
    override fun observeEvents(): Flow<Unit> = eventChannel.receiveAsFlow()

    override fun reset() {
        // The send runs in a coroutine on Dispatchers.IO, so reset returns without waiting for a
        // receiver.
        FlowLauncher.launch(CoroutineScope(Dispatchers.IO)) {
            refreshChannel.send(Unit)
        }
    }

    override fun observeRefresh(): Flow<Unit> = refreshChannel.receiveAsFlow()
}
