/*
 * Delivers a profile as a raw JSON string, or an error message that may be null.
 */
package com.weldalia.authentication.presentation

interface ProfileJsonListener {
    fun onSuccess(json: String)
    fun onError(message: String?)
}
