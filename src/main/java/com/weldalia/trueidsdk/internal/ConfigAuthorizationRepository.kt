/*
 * Exposes the environment config (session), the error codes (current user), the analytics config
 * (state) and the JWK set (query by URL) as flows of their text, plus one suspend fetch of the JWK
 * set.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

interface ConfigAuthorizationRepository {
    fun observeSession(environment: String, initFromCache: Boolean): Flow<String>

    fun observeState(): Flow<String>

    fun observeCurrentUser(): Flow<String>

    fun observeByQuery(jwkUrl: String): Flow<String>

    suspend fun fetchSuspending(jwkUrl: String): String
}
