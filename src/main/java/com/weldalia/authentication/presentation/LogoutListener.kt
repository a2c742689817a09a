/*
 * Told when a logout has finished.
 */
package com.weldalia.authentication.presentation

interface LogoutListener {
    fun onCompleted()
}
