/*
 * Contract for removing one stored silent token by key, exposed as a Flow.
 */
package com.weldalia.authentication.domain.usecase

import kotlinx.coroutines.flow.Flow

interface DeleteLocalSilentTokenUseCase {
   operator fun invoke(key:String): Flow<Unit>
}
