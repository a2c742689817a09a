/*
 * Hands back the repository's state flow unchanged, so callers can use this use case as a
 * function.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

class SilentTokenUseCaseImpl(
    private val silentTokenRepository: FlowRepository
) : FlowProvider {

    override fun invoke(): Flow<String> = silentTokenRepository.observeState()
}
