/*
 * Wraps the account manager's silent token for a key in a flow that emits one value.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AccountManagerRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class GetLocalSilentTokenUseCaseImpl(
    private val accountManagerRepository: AccountManagerRepository,
) : GetLocalSilentTokenUseCase {

    /**
     * getSilentToken runs when invoke is called, not when the flow is collected, and flowOf then
     * emits that one value.
     */
    override fun invoke(key: String): Flow<String> = flowOf(accountManagerRepository.getSilentToken(key))
}
