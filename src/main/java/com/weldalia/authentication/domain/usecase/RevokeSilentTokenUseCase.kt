/*
 * Contract for revoking a silent token, with the result as a flow of strings.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

interface RevokeSilentTokenUseCase {
    operator fun invoke(silentToken: String): Flow<String>
}
