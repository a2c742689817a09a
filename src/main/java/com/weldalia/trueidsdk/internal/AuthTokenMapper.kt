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
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            isRegisterTrueMoney = response.trueMoney == "register",
            expiresIn = response.expiresIn ?: 0
        )
    }
}
