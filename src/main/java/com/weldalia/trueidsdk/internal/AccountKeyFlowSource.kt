/*
 * Reads the stored string for a key once, when getFlow is called, and wraps it in a one-item flow.
 * Collecting the flow again repeats that same value.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class AccountKeyFlowSource(
    private val accountManagerRepository: PreferenceStore,
) : FlowSource {
    override fun getFlow(key: String): Flow<String?> {
        return flowOf(accountManagerRepository.getString(key))
    }
}
