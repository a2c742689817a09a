/*
 * Declares an invokable use case whose call returns a flow of token strings.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

interface GetSilentTokenUseCase {
    operator fun invoke(): Flow<String>
}
