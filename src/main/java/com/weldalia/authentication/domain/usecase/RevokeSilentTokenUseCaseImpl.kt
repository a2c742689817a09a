/*
 * Revokes a silent token through the repository, rejecting blank input before any repository call.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.SilentTokenRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class RevokeSilentTokenUseCaseImpl(
    private val silentTokenRepository: SilentTokenRepository
) : RevokeSilentTokenUseCase {

    override operator fun invoke(silentToken: String): Flow<String> {
        // isBlank also rejects whitespace-only tokens. The error surfaces only when the returned
        // flow is collected.
        return if (silentToken.isBlank()) {
            flow { error("silent token is empty") }
        } else {
            silentTokenRepository.revokeSilentToken(silentToken)
        }
    }
}
