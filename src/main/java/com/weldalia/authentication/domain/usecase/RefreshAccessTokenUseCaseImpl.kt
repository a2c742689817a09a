/*
 * Exchanges a refresh token for a new token set and maps the repository response into an
 * AuthTokenModel.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ExchangeTokenRepository
import com.weldalia.authentication.domain.model.AuthTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

internal class RefreshAccessTokenUseCaseImpl(
    private val exchangeTokenRepository: ExchangeTokenRepository
) : RefreshAccessTokenUseCase {

    override fun execute(refreshToken: String): Flow<AuthTokenModel> {
        // An empty token gives a flow that throws IllegalStateException when collected, without
        // calling the repository. A whitespace-only token still goes through.
        return if (refreshToken.isEmpty()) {
            flow { error("refresh token is empty") }
        } else {
            // A missing expiresIn becomes 0.
            exchangeTokenRepository.exchangeToken(refreshToken).map { responseModel ->
                AuthTokenModel(
                    accessToken = responseModel.accessToken,
                    refreshToken = responseModel.refreshToken,
                    expiresIn = responseModel.expiresIn ?: 0
                )
            }
        }
    }
}
