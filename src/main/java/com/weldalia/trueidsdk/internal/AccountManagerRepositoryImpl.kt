/*
 * Removes the given key from a PreferenceStore as soon as observeTag is called, before any
 * collection, then returns a flow that emits a single Unit.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AccountManagerRepositoryImpl(
    private val accountManagerRepository: PreferenceStore
) : TagFlowSource {
    override fun observeTag(key: String): Flow<Unit?> {
        accountManagerRepository.remove(key)
        return flowOf(Unit)
    }
}
