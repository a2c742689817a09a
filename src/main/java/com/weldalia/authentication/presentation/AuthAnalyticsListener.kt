/*
 * Receives the SDK's analytics: screens, events, web view loading states and refresh-token states.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel

interface AuthAnalyticsListener {
    fun onReceiveScreen(screens: Screens)
    fun onReceiveEvent(events: Events)
    fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel)
    fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel)
}
