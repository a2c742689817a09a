/*
 * Hands each login callback, including a null error, straight to the wrapped listener without
 * filtering or changing it.
 */
package com.weldalia.authentication.presentation

/**
 * Relays login callbacks to [listener].
 */
internal class AuthActionRelay(
    private val listener: AuthActionListener
) : AuthRegisterActionListener {
    override fun onLoginSuccess() {
        listener.onLoginSuccess()
    }

    override fun onLoginError(error: String?) {
        listener.onLoginError(error)
    }

    override fun onLoginCancel() {
        listener.onLoginCancel()
    }

    /**
     * Reaches the listener only when it takes login codes, as the web view would call it.
     */
    override fun onRetrievedLoginCode(loginCode: String?) {
        (listener as? AuthRegisterActionListener)?.onRetrievedLoginCode(loginCode)
    }
}
