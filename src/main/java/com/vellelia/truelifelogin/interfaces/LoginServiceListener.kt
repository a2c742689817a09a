/*
 * Deprecated callback interface an implementer supplies to receive results for login, logout,
 * token refresh, mapping, registration, forgot password, profile info, screens and events. Each
 * outcome has its own method, and most pass a nullable string rather than a parsed object, so
 * implementers must handle null. Most successes and failures are separate methods. onLogoutRespond
 * and onRefreshAccessToken instead carry a Boolean success flag, and refresh failure also has its
 * own onRefreshAccessTokenFailed.
 */
package com.vellelia.truelifelogin.interfaces

import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens

@Deprecated("This class is deprecated, Class will be remove in future release")
interface LoginServiceListener {
    @Deprecated("")
    fun onLoginSuccess(json: String?, expiresSecond: Int)
    @Deprecated("")
    fun onLoginError(msg: String?)
    @Deprecated("")
    fun onLogoutRespond(isSuccess: Boolean, json: String?)
    @Deprecated("")
    fun onRefreshAccessToken(isSuccess: Boolean)
    @Deprecated("")
    fun onCanceled()
    @Deprecated("")
    fun onFindTrueIDApp(isFound: Boolean)
    @Deprecated("")
    fun onMappingAlready(msg: String?)
    @Deprecated("")
    fun onMappingSuccess(msg: String?)
    @Deprecated("")
    fun onMappingFailed(msg: String?)
    @Deprecated("")
    fun onRegisterSuccess(loginCode: String?, clientId: String?)
    @Deprecated("")
    fun onRegisterError(errorMessage: String?)
    @Deprecated("")
    fun onForgotSuccess(loginCode: String?, clientId: String?)
    @Deprecated("")
    fun onForgotError(errorObject: String?)
    @Deprecated("")
    fun onGetInfoSuccess(json: String?, expiresSecond: Int)
    @Deprecated("")
    fun onGetInfoFailed(errorMessage: String?)
    @Deprecated("")
    fun onReceivedScreen(screens: Screens?)
    @Deprecated("")
    fun onReceivedEvent(events: Events?)
    @Deprecated("")
    fun onRefreshAccessTokenFailed(errorMessage: String?)
    @Deprecated("")
    fun onRevokeAlready()
}
