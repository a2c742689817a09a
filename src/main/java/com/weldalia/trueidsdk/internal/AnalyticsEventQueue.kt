/*
 * Passes analytics events from senders to collectors through one channel held in the companion
 * object, so every instance shares it.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

internal class AnalyticsEventQueue : AnalyticsEventRepository {

	companion object {
		/**
		 * Channel() has no buffer: each send suspends until a collector receives, and
		 * receiveAsFlow hands each event to just one collector.
		 */
		private val eventChannel = Channel<AnalyticFirebaseModel>()
	}

	override fun sendAnalyticsEvent(analyticFirebaseModel: AnalyticFirebaseModel) {
		// Wrapping the suspending send in launchCoroutine on a new IO scope lets this
		// non-suspending method hand the event off.
		CoroutineScope(Dispatchers.IO).launchCoroutine {
			eventChannel.send(analyticFirebaseModel)
		}
	}

	override fun observeAnalytics(): Flow<AnalyticFirebaseModel> {
		return eventChannel.receiveAsFlow()
	}
}
