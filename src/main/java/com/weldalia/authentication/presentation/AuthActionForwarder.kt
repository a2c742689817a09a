/*
 * Passes login success, error and cancel callbacks one to one to the wrapped listener, so a second
 * object can stand in for it.
 */
package com.weldalia.authentication.presentation

/**
 * Forwards login callbacks to [listener].
 */
internal class AuthActionForwarder(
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
