/*
 * Passes verification success with its access token, and errors including null, unchanged to the
 * wrapped listener.
 */
package com.weldalia.authentication.presentation

/**
 * Forwards verification callbacks to [listener].
 */
internal class SelfVerifyForwarder(
    private val listener: SelfVerifyListener
) : SelfVerifyListener {
    override fun onVerifySuccess(accessToken: String) {
        listener.onVerifySuccess(accessToken)
    }

    override fun onVerifyError(error: String?) {
        listener.onVerifyError(error)
    }
}
