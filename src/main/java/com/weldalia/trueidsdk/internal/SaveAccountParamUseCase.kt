/*
 * The string is written under the key as soon as observeCredentials is called, not when the flow
 * is collected. The returned one-element flow of Unit only signals completion.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class SaveAccountParamUseCase(
    private val accountManagerRepository: AccountManagerRepository
) : CredentialFlowSource {
    override fun observeCredentials(key: String, params: String): Flow<Unit> {
        accountManagerRepository.putString(key, params)
        return flowOf(Unit)
    }
}
