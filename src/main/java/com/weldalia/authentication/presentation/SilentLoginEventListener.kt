/*
 * Connects a silent-login flow to its host: supplies the URL, runs JavaScript, handles button
 * commands, reports errors with attributes, tracks screens and events, starts social sign-in, and
 * passes the final login parameters.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.model.SocialAuthParams

internal interface SilentLoginEventListener {
    fun onGetUrl(): String
    fun onCallJavaScript(script: String)
    fun onHandleButton(command: String)
    fun onError(exception: Exception, errorMap: Map<String, String>)
    fun onTrackScreen(screenName: String)
    fun onTrackEvent(screenName: String, eventName: String)
    fun onSocialAuth(params: SocialAuthParams, callbacks: SocialLoginCallbacks)
    fun onLoginComplete(params: String)
}
