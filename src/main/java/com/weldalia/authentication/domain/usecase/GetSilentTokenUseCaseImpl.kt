/*
 * Implements the silent token use case by returning the repository's flow directly, with no
 * mapping, caching or error handling added.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.SilentTokenRepository

import kotlinx.coroutines.flow.Flow

internal class GetSilentTokenUseCaseImpl(
    private val silentTokenRepository: SilentTokenRepository
) : GetSilentTokenUseCase {
    override fun invoke(): Flow<String> {
        return silentTokenRepository.getSilentToken()
    }
}
