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
