/*
 * Contract for storing a silent token under a key, returning a Flow of Unit.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

internal interface SetLocalSilentTokenUseCase {
    operator fun invoke(key: String, params: String): Flow<Unit>
}
