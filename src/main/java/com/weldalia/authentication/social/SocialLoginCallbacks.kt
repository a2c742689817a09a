/*
 * Receives a social login outcome: either a token or an error code.
 */
package com.weldalia.authentication.social

interface SocialLoginCallbacks {
    fun onSuccess(provider: String?, token: String?)
    fun onError(provider: String?, errorCode: String?)
}
