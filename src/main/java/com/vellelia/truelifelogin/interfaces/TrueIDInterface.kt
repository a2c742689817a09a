/*
 * Deprecated namespace that declares no members of its own. It only groups the nested callback
 * interfaces for token refresh, TrueMoney binding, QR results and password change.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface TrueIDInterface {

    /**
     * RefreshTokenListener is interface callback to receive access token after doing sdk authorization
     */
    @Deprecated("")
    interface RefreshTokenListener {
        @Deprecated("")
        fun onSuccess(accessToken: String)
        @Deprecated("")
        fun onError(message: String)
    }

    @Deprecated("")
    interface BindingTrueMoneyListener {
        @Deprecated("")
        fun onBindingSuccess(accessToken: String?)
        @Deprecated("")
        fun onBindingError(message: String?)
    }

    /**
     * QRGeneralListener is interface callback for receive all qr result
     */
    @Deprecated("")
    interface QRGeneralListener {
        /**
         * QRGeneralListener has no error callback; the only outcomes are a nullable value on
         * success or a cancel.
         */
        @Deprecated("")
        fun onSuccess(value: String?)
        @Deprecated("")
        fun onCancel()
    }

    /**
     * ChangePasswordListener is interface callback for receive change password result
     */
    @Deprecated("")
    interface ChangePasswordListener {
        @Deprecated("")
        fun onChangePasswordSuccess(accessToken: String)
        @Deprecated("")
        fun onChangePasswordError(message: String)
    }
}
