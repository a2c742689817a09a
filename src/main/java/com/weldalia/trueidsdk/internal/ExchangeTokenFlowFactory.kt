/*
 * Queries the token repository with a verifier and a code, and converts each emitted result to an
 * AuthTokenModel with the conversion inherited from AuthTokenMapper.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ExchangeTokenFlowFactory(
    private val exchangeTokenRepository: FlowRepositoryQuery
) : AuthTokenMapper(), FlowFactory {

    override fun createFlow(
        authUtils: AuthUtils,
        verifier: String,
        code: String
    ): Flow<AuthTokenModel> =
        exchangeTokenRepository.queryPair(verifier, code).map {
            toAuthTokenModel(it as ExchangeAuthorizationResponse)
        }
}
