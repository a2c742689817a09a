/*
 * Contract for fetching and revoking a biometric silent token, each as a flow.
 */
package com.weldalia.authentication.data.repository

import kotlinx.coroutines.flow.Flow

interface SilentTokenRepository {
    fun getSilentToken(): Flow<String>

    fun revokeSilentToken(silentToken: String): Flow<String>
}
