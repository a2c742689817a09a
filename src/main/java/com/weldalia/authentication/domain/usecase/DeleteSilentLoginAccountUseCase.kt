/*
 * Contract for removing every stored silent-login token in one call.
 */
package com.weldalia.authentication.domain.usecase

interface DeleteSilentLoginAccountUseCase {
    operator fun invoke()
}
