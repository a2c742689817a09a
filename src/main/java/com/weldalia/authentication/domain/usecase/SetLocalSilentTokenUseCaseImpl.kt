/*
 * Saves a silent token through the account manager repository.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AccountManagerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class SetLocalSilentTokenUseCaseImpl constructor(
    private val accountManagerRepository: AccountManagerRepository
) : SetLocalSilentTokenUseCase {
    /**
     * setSilentToken runs when invoke is called, not on collection; flowOf just wraps its result.
     */
    override fun invoke(key: String, params: String) = flowOf(
        accountManagerRepository.setSilentToken(key, params)
    )
}
