/*
 * Observes the current user as strings and saves each emitted value through the error code
 * repository before passing it on unchanged to the collector.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal class FlowExecutorImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val errorCodeRepository: ErrorCodeRepository,
) : FlowExecutor {

    override fun execute(): Flow<String> {
        return configAuthorizationRepository.observeCurrentUser().onEach {
            errorCodeRepository.saveErrorCode(it)
        }
    }
}
