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
) : AuthActionListener {
    override fun onLoginSuccess() {
        listener.onLoginSuccess()
    }

    override fun onLoginError(error: String?) {
        listener.onLoginError(error)
    }

    override fun onLoginCancel() {
        listener.onLoginCancel()
    }
}
