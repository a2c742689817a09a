/*
 * Declares three config loads, and each one returns a Flow of String.
 */
package com.weldalia.authentication.data.repository

import kotlinx.coroutines.flow.Flow

internal interface ConfigAuthorizationRepository {
    fun loadConfig(environment: String): Flow<String>
    fun loadGoogleAnalytics(): Flow<String>
    fun loadErrorCode(): Flow<String>
}
