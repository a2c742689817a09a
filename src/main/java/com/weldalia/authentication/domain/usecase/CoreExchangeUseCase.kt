/*
 * Maps an exchange-authorization response to AuthTokenModel, copying both the root and regular
 * token pairs.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel

open class CoreExchangeUseCase {

    fun mapResponse(response: ExchangeAuthorizationResponse): AuthTokenModel {
        // The flag is true only for the exact string "register", and a missing expiresIn becomes
        // 0.
        return AuthTokenModel(
            response.rootAccessToken,
            response.rootRefreshToken,
            response.accessToken,
            response.refreshToken,
            response.trueMoney == "register",
            response.expiresIn ?: 0
        )
    }
}
