/*
 * Reports a forced token refresh: success, or an error message that may be null.
 */
package com.weldalia.authentication.presentation

interface RefreshTokenListener {
    fun onSuccess()
    fun onError(error: String?)
}
