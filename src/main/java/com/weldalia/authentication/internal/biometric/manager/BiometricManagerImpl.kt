/*
 * Shows a system biometric prompt that accepts weak-class biometrics and forwards its outcome to a
 * BiometricAuthenticationCallback. bioAuth first checks availability through checkBiometricStatus
 * and returns silently when the status is not success, so the caller then gets no callback at all.
 * Otherwise it wraps the caller's callback in a BiometricPrompt.AuthenticationCallback. It then
 * builds the prompt against the held activity and starts it on the UI thread.
 */
package com.weldalia.authentication.internal.biometric.manager

import androidx.annotation.VisibleForTesting
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.sdk.R

class BiometricManagerImpl(private var activity: FragmentActivity) {
    private val biometricManager = BiometricManager.from(activity)
    fun bioAuth(biometricAuthenticationCallback: BiometricAuthenticationCallback) {
        if (checkBiometricStatus() == BiometricStatus.BIOMETRIC_SUCCESS) {
            val authCallback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errCode: Int,
                    errString: CharSequence,
                ) {
                    // User cancellation and the negative button are both reported as a cancel
                    // rather than an error; every other code passes through with its message.
                    when (errCode) {
                        BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON ->
                            biometricAuthenticationCallback.onAuthenticationCanceled()

                        else -> biometricAuthenticationCallback.onAuthenticationError(errCode, errString)
                    }
                }

                // Fires for a rejected attempt while the prompt stays shown, so it can occur
                // several times before a final success or error.
                override fun onAuthenticationFailed() {
                    biometricAuthenticationCallback.onAuthenticationFailed()
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult,
                ) {
                    // The AuthenticationResult is dropped, so callers learn only that
                    // authentication passed.
                    biometricAuthenticationCallback.onAuthenticationSucceeded()
                }
            }
            initBiometricPrompt(authCallback)
        }
    }

    @VisibleForTesting
    fun initBiometricPrompt(authCallback: BiometricPrompt.AuthenticationCallback) {
        val biometricPrompt = instanceOfBiometricPrompt(activity, authCallback)
        // authenticate is posted to the UI thread, letting bioAuth be called from any thread.
        activity.runOnUiThread {
            biometricPrompt.authenticate(buildPromptInfo())
        }
    }

    /**
     * Results arrive on the main executor, taken from the field activity rather than the
     * parameter; both are the same object when called from initBiometricPrompt.
     */
    private fun instanceOfBiometricPrompt(
        activity: FragmentActivity,
        authCallback: BiometricPrompt.AuthenticationCallback
    ) =
        BiometricPrompt(activity, ContextCompat.getMainExecutor(this.activity), authCallback)

    fun checkBiometricStatus(): BiometricStatus {
        // A ready, enrolled weak biometric gives success, no enrolled biometrics gives
        // BIOMETRIC_DISABLE, and any other code gives BIOMETRIC_FALSE.
        return when (biometricManager.canAuthenticate(BIOMETRIC_WEAK)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                BiometricStatus.BIOMETRIC_SUCCESS
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
                BiometricStatus.BIOMETRIC_DISABLE
            else -> BiometricStatus.BIOMETRIC_FALSE
        }
    }

    /**
     * A negative button is set because the builder requires one when device credential is not
     * among the allowed authenticators.
     */
    private fun buildPromptInfo() =
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.trueid_biometrics_dialog_title))
            .setDescription(activity.getString(R.string.trueid_biometrics_dialog_description))
            .setConfirmationRequired(true)
            .setNegativeButtonText(activity.getString(R.string.trueid_biometrics_dialog_negative_button))
            .setAllowedAuthenticators(BIOMETRIC_WEAK).build()
}
