/*
 * Invoking it clears the account manager repository and returns nothing.
 */
package com.weldalia.trueidsdk.internal

internal class ClearAccountUseCase(
    private val accountManagerRepository: AccountManagerRepository
) : VoidCallback {
    override operator fun invoke() {
        accountManagerRepository.clear()
    }
}
