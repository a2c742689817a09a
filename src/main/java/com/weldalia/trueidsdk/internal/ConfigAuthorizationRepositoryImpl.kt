/*
 * Serves four string resources (an environment config, error codes, an analytics config and a
 * JWK), each taken from either configAuthorizationInterface or fileManagementRepository. The
 * source is picked by comparing a timestamp in authPreferenceRepository with a max age. Each
 * observe method builds a cold flow: a fresh fetch resets its timestamp, an unexpired entry is
 * read with fetchByKey, and any upstream failure falls back to submitRequest. Every emitted value
 * is then passed back through fetchWithToken, or merged by saveConfigsToFile for configs.
 * fetchSuspending gives the JWK as one suspend call with the same sources.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import org.json.JSONException
import org.json.JSONObject
import com.weldalia.trueidsdk.internal.AuthErrorReporter.recordExceptionWithAttribute

/**
 * Holds no state of its own, so instances sharing one authPreferenceRepository also share every
 * freshness timestamp.
 */
internal class ConfigAuthorizationRepositoryImpl(
    private val configAuthorizationInterface: AuthApi,
    private val fileManagementRepository: CoroutineApiClient,
    private val cryptography: CryptoHelper,
    private val authPreferenceRepository: AuthPreferenceRepository
) : ConfigAuthorizationRepository {

    override fun observeSession(
        environment: String,
        initFromCache: Boolean
    ): Flow<String> {
        // catch sits upstream of onEach, so its fallback value is saved too. An exception thrown
        // inside onEach is not caught here and reaches the collector.
        return flow {
            // initFromCache set to true forces the configAuthorizationInterface path even when
            // unexpired. Only that path decrypts, while the other path slices the environment out
            // of the stored configs object.
            if (isExpired(authPreferenceRepository.lastConfigLoadedTime, authPreferenceRepository.lastConfigCachedTimeMs) || initFromCache) {
                val config = configAuthorizationInterface.getEnvironmentConfig(environment)
                // The timestamp is set only after the fetch returns, so a failed fetch leaves the
                // entry expired and the next collection tries again.
                authPreferenceRepository.lastConfigLoadedTime = System.currentTimeMillis()
                emit(cryptography.decrypt(config))
            } else {
                val config = fileManagementRepository.fetchByKey("configs")
                emit(extractConfig(environment, config))
            }
        }.catch {
            // from cache fail
            emit(
                extractConfig(
                    environment,
                    fileManagementRepository.submitRequest("configs")
                )
            )
        }.onEach { data -> saveConfigsToFile(environment, data) }
    }

    override fun observeCurrentUser(): Flow<String> {
        return flow {
            // Reuses lastConfigCachedTimeMs as the max age but keeps its own
            // lastErrorCodeLoadedTime, so error codes expire independently of the config.
            if (isExpired(authPreferenceRepository.lastErrorCodeLoadedTime, authPreferenceRepository.lastConfigCachedTimeMs)) {
                val errorCodes = configAuthorizationInterface.getErrorCodes()
                authPreferenceRepository.lastErrorCodeLoadedTime = System.currentTimeMillis()
                emit(errorCodes)
            } else {
                emit(fileManagementRepository.fetchByKey("errors"))
            }
        }.catch {
            // from cache fail
            emit(fileManagementRepository.submitRequest("errors"))
        }.onEach { errorCodes ->
            fileManagementRepository.fetchWithToken(
                "errors",
                errorCodes
            )
        }
    }

    override fun observeState(): Flow<String> {
        return flow {
            if (isExpired(authPreferenceRepository.lastAnalyticsLoadedTime, authPreferenceRepository.lastConfigCachedTimeMs)) {
                val configGA = configAuthorizationInterface.getGaConfig()
                authPreferenceRepository.lastAnalyticsLoadedTime = System.currentTimeMillis()
                emit(configGA)
            } else {
                emit(fileManagementRepository.fetchByKey("analytics"))
            }
        }.catch {
            // from cache fail
            emit(fileManagementRepository.submitRequest("analytics"))
        }.onEach { jwk ->
            fileManagementRepository.fetchWithToken(
                "analytics",
                jwk
            )
        }
    }

    override fun observeByQuery(jwkUrl: String): Flow<String> {
        return flow {
            // Unlike the other flows, this one measures from lastJwkLoadedTime against its own max
            // age, lastJwkCachedTimeMs.
            if (isExpired(authPreferenceRepository.lastJwkLoadedTime, authPreferenceRepository.lastJwkCachedTimeMs)) {
                val jwk = configAuthorizationInterface.getByUrl(jwkUrl)
                authPreferenceRepository.lastJwkLoadedTime = System.currentTimeMillis()
                emit(jwk)
            } else {
                emit(fileManagementRepository.fetchByKey("jwk"))
            }
        }.catch {
            // from cache fail
            emit(fileManagementRepository.submitRequest("jwk"))
        }.onEach { jwk ->
            fileManagementRepository.fetchWithToken(
                "jwk",
                jwk
            )
        }
    }

    /**
     * Tries a fresh cached JWK, then a new fetch, then submitRequest. The first two turn their
     * exceptions into null, so only the last step can throw.
     */
    override suspend fun fetchSuspending(jwkUrl: String): String =
        getCachedJwk()
            ?: cacheJwk(jwkUrl)
            ?: fileManagementRepository.submitRequest("jwk")

    // ==== Utility Methods ====
    @Suppress("SwallowedException")
    private fun extractConfig(environment: String, configs: String): String =
        try {
            // For configs {"prod":{"a":1}} and environment "prod" this returns {"a":1}.
            JSONObject(configs).getJSONObject(environment).toString()
        } catch (exception: Exception) {
            // A missing environment key and malformed JSON both land here. The cause is recorded
            // and replaced by a plain JSONException, which in observeSession's cached path
            // triggers the catch fallback.
            recordExceptionWithAttribute(
                exception,
                "ConfigAuthorizationRepositoryImpl",
                "loadConfigsFromFile"
            )
            throw JSONException("Invalid json")
        }

    @Suppress("SwallowedException")
    private suspend fun saveConfigsToFile(environment: String, config: String): Boolean {
        // Reads the stored configs so that entries for other environments survive the merge.
        // Unreadable data starts an empty object.
        val configs = runCatching {
            JSONObject(fileManagementRepository.fetchByKey("configs"))
        }.getOrElse { error ->
            recordExceptionWithAttribute(
                error = Exception(error),
                fileName = "ConfigAuthorizationRepositoryImpl",
                methodName = "saveConfigsToFile"
            )
            // Initial or restore unknown state
            JSONObject()
        }
        runCatching {
            // put replaces any earlier entry for this environment, and config must itself parse as
            // a JSON object.
            configs.put(environment, JSONObject(config))
        }.onFailure { error ->
            recordExceptionWithAttribute(
                error = Exception(error),
                fileName = "ConfigAuthorizationRepositoryImpl",
                methodName = "saveConfigsToFile"
            )
            // Returns from saveConfigsToFile itself, because onFailure is inline, so
            // fetchWithToken is never called.
            return false
        }
        return fileManagementRepository.fetchWithToken("configs", configs.toString())
    }

    /**
     * With savedAt 1000 and maxAge 500, a now of 1600 gives 600 > 500, which is expired. A now of
     * exactly 1500 gives 500, which is not yet expired.
     */
    private fun isExpired(savedAt: Long, maxAge: Long) =
        System.currentTimeMillis() - savedAt > maxAge

    private suspend fun getCachedJwk(): String? =
        runCatching {
            if (isExpired(
                    authPreferenceRepository.lastJwkLoadedTime,
                    authPreferenceRepository.lastJwkCachedTimeMs
                )
            ) {
                // A non-local return out of getCachedJwk through the inline runCatching, so expiry
                // yields null without being logged.
                return null
            }
            fileManagementRepository.fetchByKey("jwk")
        }.getOrElse { error ->
            recordExceptionWithAttribute(
                error = Exception(error.message),
                fileName = "ConfigAuthorizationRepositoryImpl",
                methodName = "getJwk"
            )
            null
        }

    private suspend fun cacheJwk(jwkUrl: String): String? {
        return runCatching {
            val jwk = configAuthorizationInterface.getByUrl(jwkUrl)
            // lastJwkLoadedTime is stamped before fetchWithToken. If that call throws, the
            // timestamp stays set, null is returned, and fetchSuspending falls through to
            // submitRequest.
            authPreferenceRepository.lastJwkLoadedTime = System.currentTimeMillis()
            fileManagementRepository.fetchWithToken("jwk", jwk)
            jwk
        }.getOrElse { error ->
            recordExceptionWithAttribute(
                error = Exception(error.message),
                fileName = "ConfigAuthorizationRepositoryImpl",
                methodName = "getJwk"
            )
            null
        }
    }

}
