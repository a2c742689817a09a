/*
 * Extends AuthActionListener with a callback that receives a retrieved login code, possibly null.
 */
package com.weldalia.authentication.presentation

interface AuthRegisterActionListener : AuthActionListener {
    /**
     * Called when a login code has been retrieved.
     *
     * @param loginCode the retrieved login code, or null
     */
    fun onRetrievedLoginCode(loginCode: String?)
}
