/*
 * Checks whether strong or weak biometrics are usable and, if they are, shows a biometric prompt
 * whose outcome is forwarded to a DialogCallback. authenticate checks getBiometricStatus first.
 * authenticateWithCallback then builds the prompt through createBiometricPrompt and
 * buildPromptInfo and starts it on the UI thread. The status check and the prompt allow the same
 * authenticators, and prompt callbacks run on the activity's main executor.
 */
package com.weldalia.trueidsdk.internal

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.weldalia.authentication.internal.biometric.manager.BiometricStatus
import com.weldalia.trueidsdk.R

/**
 * Manages biometric authentication flow.
 *
 * Responsibilities:
 *  - Check current [BiometricStatus]
 *  - Show biometric prompt
 *  - Report the result via [DialogCallback]
 */
class BiometricAuthenticator(
    var activity: FragmentActivity
) {

    /**
     * Created once from the activity given at construction; reassigning activity later does not
     * update it.
     */
    val biometricManager = BiometricManager.from(activity)

    fun getBiometricStatus(): BiometricStatus {
        return when (
            biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
        ) {
            BiometricManager.BIOMETRIC_SUCCESS -> BiometricStatus.BIOMETRIC_SUCCESS
            // Hardware is present but nothing is enrolled; every other code, such as no hardware,
            // maps to BIOMETRIC_FALSE.
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricStatus.BIOMETRIC_DISABLE
            else -> BiometricStatus.BIOMETRIC_FALSE
        }

    }

    fun authenticate(
        dialogCallback: DialogCallback
    ) {
        // For any other status nothing is shown and dialogCallback is never called.
        if (getBiometricStatus() == BiometricStatus.BIOMETRIC_SUCCESS) {
            authenticateWithCallback(object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                     when (errorCode) {
                        // The negative button and a user cancel go to onShown rather than onError.
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> {
                            dialogCallback.onShown()
                        }
                        else -> {
                            dialogCallback.onError(errorCode, errString)
                        }
                    }
                }

                // Fires when a biometric is read but not matched; the prompt stays open for
                // another attempt.
                override fun onAuthenticationFailed() {
                   dialogCallback.onDismissed()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // Success is reported through onRetry, and the result object is not passed on.
                    dialogCallback.onRetry()
                }
            })
        }
    }

    /**
     * Shows the biometric prompt on the UI thread with the given callback.
     */
    fun authenticateWithCallback(callback: BiometricPrompt.AuthenticationCallback) {
        val biometricPrompt = createBiometricPrompt(activity, callback)
        activity.runOnUiThread {
            biometricPrompt.authenticate(buildPromptInfo())
        }
    }

    fun createBiometricPrompt(
        activity: FragmentActivity,
        callback: BiometricPrompt.AuthenticationCallback
    ): BiometricPrompt {
        return BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(this.activity),
            callback
        )
    }

    fun buildPromptInfo(): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.trueid_biometrics_dialog_title))
            .setDescription(activity.getString(R.string.trueid_biometrics_dialog_description))
            .setConfirmationRequired(true)
            .setNegativeButtonText(activity.getString(R.string.trueid_biometrics_dialog_negative_button))
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                        BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .build()
    }
}
