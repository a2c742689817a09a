package com.weldalia.authentication.domain.model

/**
 * Enum class for refresh token error code
 */
enum class RefreshTokenError {
    /**
     * refresh token general error
     */
    GENERAL_ERROR,

    /**
     * refresh token has revoked
     */
    REVOKED,

    /**
     * account has deleted
     */
    ACCOUNT_REMOVED
}
