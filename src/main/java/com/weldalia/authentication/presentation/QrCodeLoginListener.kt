/*
 * Reports a QR code login: success, an error message that may be null, or cancellation.
 */
package com.weldalia.authentication.presentation

interface QrCodeLoginListener {
    fun onSuccess()
    fun onError(error: String?)
    fun onCancel()
}
