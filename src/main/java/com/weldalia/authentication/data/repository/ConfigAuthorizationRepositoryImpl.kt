/*
 * Exposes each ConfigAuthorizationInterface call as a cold flow that emits that call's single
 * String result.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.ConfigAuthorizationInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ConfigAuthorizationRepositoryImpl(
    private val configAuthorizationInterface: ConfigAuthorizationInterface
) :
    ConfigAuthorizationRepository {

    override fun loadConfig(environment: String): Flow<String> {
        // The call runs only when the flow is collected, and it runs again on every collection. An
        // exception from the call reaches the collector instead of being emitted.
        return flow {
            emit(configAuthorizationInterface.loadConfig(environment))
        }
    }

    override fun loadGoogleAnalytics(): Flow<String> {
        return flow {
            emit(configAuthorizationInterface.loadGA())
        }
    }

    override fun loadErrorCode(): Flow<String> {
        return flow {
            emit(configAuthorizationInterface.loadErrorCode())
        }
    }
}
