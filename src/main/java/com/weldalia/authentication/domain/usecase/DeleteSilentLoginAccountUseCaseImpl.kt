/*
 * Delegates straight to the account manager repository to delete all silent tokens, with no result
 * or error handling.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AccountManagerRepository

class DeleteSilentLoginAccountUseCaseImpl(private val accountManagerRepository: AccountManagerRepository) :
    DeleteSilentLoginAccountUseCase {

    override fun invoke() {
        accountManagerRepository.deleteAllSilentToken()
    }
}
