package com.weldalia.authentication.presentation

/**
 * Callback to receive login access token
 */
@Deprecated(message = "Use SelfVerifyListener instead")
interface AccessTokenListener {
    /**
     * Get access token when login is a success
     *
     * @param accessToken access token
     */
    fun onSuccess(accessToken: String)

    /**
     * Get error when login is error
     *
     * @param message error message
     */
    fun onError(message: String?)
}
