/*
 * Reports a biometric prompt's outcome: an error with code and message, a failure, success or
 * cancellation.
 */
package com.weldalia.authentication.presentation

interface BiometricAuthenticationListener {
    fun onBioAuthError(errorCode: Int, errString: CharSequence)
    fun onBioAuthFailed()
    fun onBioAuthSucceeded()
    fun onBioAuthCanceled()
}
