/*
 * Deletes the silent token when invoke is called, not when the flow is collected; the returned
 * flow only emits Unit once.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AccountManagerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class DeleteLocalSilentTokenUseCaseImpl(private val accountManagerRepository: AccountManagerRepository) :
    DeleteLocalSilentTokenUseCase {

    override fun invoke(key: String): Flow<Unit> {
        accountManagerRepository.deleteSilentToken(key)
        return flowOf(Unit)
    }
}
