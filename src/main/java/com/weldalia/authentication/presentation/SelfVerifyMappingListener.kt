/*
 * Turns a self-verification result into either the start or the failure of identification mapping.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.presentation.identification.MappingWebViewActivity

/**
 * Internal adapter that starts the identification flow upon successful self-verification,
 * and reports a verification error to the provided listener as a mapping failure.
 */
internal class SelfVerifyMappingListener(
    private val listener: IdentificationListener
) : SelfVerifyListener {
    override fun onVerifySuccess(accessToken: String) {
        // On success, the mapping web view opens with the caller's listener wrapped in a
        // forwarder, so the mapping result reaches that listener.
        MappingWebViewActivity.start(
            context = AuthManager.getContext(),
            identificationListener = IdentificationForwarder(listener)
        )
    }

    override fun onVerifyError(error: String?) {
        // A null verification error is replaced with a fixed login prompt.
        listener.onMappingFailed(error ?: "Please login before using function.")
    }
}
