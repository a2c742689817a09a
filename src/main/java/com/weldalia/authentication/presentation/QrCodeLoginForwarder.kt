/*
 * Forwards QR login results when a listener was given; with a null listener, every callback
 * (success, error or cancel) does nothing and is dropped.
 */
package com.weldalia.authentication.presentation

/**
 * Forwards all callbacks to [listener] when it is set.
 *
 * @param listener The [QrCodeLoginListener] to wrap.
 */
internal class QrCodeLoginForwarder(
    private val listener: QrCodeLoginListener?
) : QrCodeLoginListener {

    override fun onSuccess() {
        listener?.onSuccess()
    }

    override fun onError(error: String?) {
        listener?.onError(error)
    }

    override fun onCancel() {
        listener?.onCancel()
    }
}
