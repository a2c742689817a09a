/*
 * Contract pairing the sending of an Events value with observing a Flow of them.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.Events;

import kotlinx.coroutines.flow.Flow;

public interface EventsChannel {
    void sendEvents(Events event);
    Flow<Events> observeEvents();
}
