/*
 * Receives the outcome of one biometric prompt: success, failed match, error, or user
 * cancellation.
 */
package com.weldalia.authentication.internal.biometric.manager

interface BiometricAuthenticationCallback {
    fun onAuthenticationFailed()
    fun onAuthenticationSucceeded()
    fun onAuthenticationError(errorCode: Int, errString: CharSequence)
    fun onAuthenticationCanceled()
}
