/*
 * Classifies a refresh failure by reading the error message as JSON ErrorData and mapping its
 * errorCode to Revoked, AccountRemoved or GeneralError. Any exception while parsing or mapping is
 * reported. It is then turned into a GeneralError that carries the undefined code and the raw
 * message.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.authentication.domain.model.RefreshTokenError

internal class RefreshTokenErrorParser : TokenRefresher {

    override fun refreshAccessToken(errorMessage: String): RefreshTokenError {
        return try {
            val errorData: ErrorData = Gson().fromJson(
                errorMessage,
                ErrorDataTypeToken().type
            )
            // Four codes count as revocation, so errorCode "1024" yields Revoked("1024",
            // errorMessage). Any code not listed, null included, falls to GeneralError.
            when (errorData.errorCode) {
                REFRESH_TOKEN_REVOKE,
                TOKEN_EXPIRED_REVOKE,
                REFRESH_TOKEN_REVOKE_2,
                REFRESH_TOKEN_REVOKE_3 -> RefreshTokenError.Revoked(
                    errorData.errorCode, errorData.errorMessage
                )
                ACCOUNT_REMOVED -> RefreshTokenError.AccountRemoved(
                    errorData.errorCode, errorData.errorMessage
                )
                else -> RefreshTokenError.GeneralError(
                    errorData.errorCode, errorData.errorMessage
                )
            }
        } catch (e: Exception) {
            AuthErrorReporter.recordExceptionWithAttribute(
                e,
                "CheckRefreshTokenErrorUseCase",
                "CheckRefreshTokenErrorUseCase failed"
            )

            // The raw input is kept as the message because no parsed message exists on this path.
            RefreshTokenError.GeneralError(
                REFRESH_TOKEN_UNDEFINED_ERROR_CODE,
                errorMessage
            )
        }
    }

    companion object {
        // Refresh Token Errors
        private const val REFRESH_TOKEN_UNDEFINED_ERROR_CODE: String = "999999"
        /**
         * These are matched as exact strings against errorCode, so the JSON value must read the
         * same after Gson converts it.
         */
        private const val REFRESH_TOKEN_REVOKE: String = "1024"
        private const val REFRESH_TOKEN_REVOKE_2: String = "4053"
        private const val REFRESH_TOKEN_REVOKE_3: String = "1400034"
        private const val TOKEN_EXPIRED_REVOKE: String = "1403001"
        private const val ACCOUNT_REMOVED: String = "1400019"
    }
}
