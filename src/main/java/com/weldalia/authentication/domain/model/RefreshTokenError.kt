package com.weldalia.authentication.domain.model

/**
 * Class for refresh token error code, with the code and message the server gave
 */
sealed class RefreshTokenError(val errorCode: String, val errorMessage: String) {
    /**
     * refresh token general error
     */
    class GeneralError(errorCode: String, errorMessage: String) : RefreshTokenError(errorCode, errorMessage)

    /**
     * refresh token has revoked
     */
    class Revoked(errorCode: String, errorMessage: String) : RefreshTokenError(errorCode, errorMessage)

    /**
     * account has deleted
     */
    class AccountRemoved(errorCode: String, errorMessage: String) : RefreshTokenError(errorCode, errorMessage)
}
