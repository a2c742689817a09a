/*
 * Returns the repository's item flow for a non-blank silent token. For an empty or whitespace-only
 * token, the returned flow throws IllegalStateException when collected, not when supplyFlow is
 * called.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class SilentTokenFlowSource(private val silentTokenRepository: FlowRepository) : FlowSupplier {
    override fun supplyFlow(silentToken: String): Flow<String?> {
        return if (silentToken.isNotBlank()) {
            silentTokenRepository.observeItem(silentToken)
        } else {
            flow {
                throw IllegalStateException("silent token is empty")
            }
        }
    }
}
