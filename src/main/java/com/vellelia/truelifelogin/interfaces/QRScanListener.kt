/*
 * Deprecated callback for a QR scan with three outcomes: success or error with a nullable message,
 * or cancel.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface QRScanListener {
    @Deprecated("")
    fun onSuccess(message: String?)
    @Deprecated("")
    fun onError(message: String?)
    @Deprecated("")
    fun onCancel()
}
