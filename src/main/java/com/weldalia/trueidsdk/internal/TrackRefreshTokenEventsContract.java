/*
 * Contract pairing the sending of a TrackRefreshTokenModel event with observing a Flow of those
 * events.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.TrackRefreshTokenModel;

import kotlinx.coroutines.flow.Flow;

public interface TrackRefreshTokenEventsContract {
    void sendTrackRefreshToken(TrackRefreshTokenModel event);
    Flow<TrackRefreshTokenModel> observeTrackRefreshToken();
}
