/*
 * Reports self-verification: an access token on success, or an error message that may be null.
 */
package com.weldalia.authentication.presentation

interface SelfVerifyListener {
    fun onVerifySuccess(accessToken: String)
    fun onVerifyError(message: String?)
}
