/*
 * Derives an environment name from the stored environment setting and asks the authorization
 * repository for a session flow in that environment. Every emitted value is stored as the config
 * URL before it reaches the collector.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.common.AuthEnvironment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class ExecutableFlowImpl(
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository
) : ExecutableFlow {

    override fun execute(refresh: Boolean): Flow<String> {
        return configAuthorizationRepository.observeSession(
            environment = getEnvironmentName(),
            initFromCache = refresh,
        ).onEach {
            configsModelRepository.setConfigUrl(it)
        }
    }

    private fun getEnvironmentName(): String {
        // Runs once, when execute is called, so an environment changed later does not affect a
        // flow already built. Values matching neither alpha nor staging fall through to "prod".
        return when (authPreferenceRepository.environment) {
            AuthEnvironment.ALPHA.value -> "alpha"
            AuthEnvironment.STAGING.value -> "preprod"
            else -> "prod"
        }
    }
}
