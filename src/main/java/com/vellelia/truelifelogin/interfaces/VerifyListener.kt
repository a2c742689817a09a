/*
 * Deprecated callback for LoginService.selfVerify: a verified access token, or a failure message
 * that may be null.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface VerifyListener {
    @Deprecated("")
    fun onVerifySuccess(accessToken: String)
    @Deprecated("")
    fun onVerifyFailed(message: String?)
}
