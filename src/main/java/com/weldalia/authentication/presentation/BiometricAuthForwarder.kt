/*
 * Relays each biometric outcome to the wrapped listener unchanged: an error with its code and
 * message, a cancel, a failed attempt or a success.
 */
package com.weldalia.authentication.presentation

internal class BiometricAuthForwarder(
    private val listener: BiometricAuthenticationListener
) : BiometricAuthenticationListener {
    override fun onBioAuthError(errorCode: Int, errorMessage: CharSequence) {
        listener.onBioAuthError(errorCode, errorMessage)
    }

    override fun onBioAuthCanceled() {
        listener.onBioAuthCanceled()
    }

    override fun onBioAuthFailed() {
        listener.onBioAuthFailed()
    }

    override fun onBioAuthSucceeded() {
        listener.onBioAuthSucceeded()
    }
}
