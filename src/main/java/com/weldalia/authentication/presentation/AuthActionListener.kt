/*
 * Listener for the three login outcomes: success, error with a nullable message, or cancellation.
 */
package com.weldalia.authentication.presentation

interface AuthActionListener {
    fun onLoginSuccess()
    fun onLoginError(message: String?)
    fun onLoginCancel()
}
