/*
 * Contract pairing the sending of a Screens value with observing a Flow of them.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.Screens;

import kotlinx.coroutines.flow.Flow;

public interface ScreensChannel {
    void sendScreen(Screens screen);
    Flow<Screens> observeScreens();
}
