/*
 * Converts an exchange-authorization response into the domain AuthTokenModel, passing both tokens
 * through unchanged.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel

internal abstract class AuthTokenMapper {

    fun toAuthTokenModel(response: ExchangeAuthorizationResponse): AuthTokenModel {
        return AuthTokenModel(
            response.accessToken,
            response.refreshToken,
            response.trueMoney == "register",
            response.expiresIn ?: 0
        )
    }
}
