/*
 * Contract for getting the stored silent token for a key as a Flow.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

internal interface GetLocalSilentTokenUseCase {
    operator fun invoke(key: String): Flow<String>
}
