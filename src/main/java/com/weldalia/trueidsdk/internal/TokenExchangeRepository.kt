/*
 * Wraps the three token endpoints of TokenApi as cold flows: exchanging an authorization code with
 * its verifier, logging in with a one-time login code, and refreshing with a refresh token. Each
 * query builds a form-field map from its argument plus values read from AuthPreferenceRepository
 * and DeviceRepository. It posts that map to the token URL from the current configs and emits the
 * unwrapped response body once. Nothing is sent until the flow is collected, and every collection
 * sends a fresh request.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class TokenExchangeRepository(
    private val exchangeApi: TokenApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
    errorCodeRepository: ErrorCodeRepository,
) : BaseRepository(errorCodeRepository), FlowRepositoryQuery {
    /**
     * This query unwraps with requireBody, whereas the login-code and refresh queries use
     * requireBodyOrErrorCode.
     */
    override fun queryPair(verifier: String, code: String): Flow<*> = flow {
        val httpResponse =
            exchangeApi.exchangeAuthCode(
                configsModelRepository.getConfigs().apiGetTokenUrl,
                mapOf(
                    "code" to code,
                    "code_verifier" to verifier,
                    "client_id" to authPreferenceRepository.clientId,
                    "device_id" to deviceRepository.getBuildNumber(),
                    "device_model" to deviceRepository.getDeviceModel(),
                    "latlong" to authPreferenceRepository.location,
                    "ip_address" to authPreferenceRepository.ipAddress,
                    "redirect_uri" to authPreferenceRepository.redirectUri,
                    "grant_type" to "authorization_code",
                    "jwt_version" to "2",
                ),
            )
        emit(httpResponse.requireBody())
    }

    override fun queryById(loginCode: String): Flow<*> = flow {
        val httpResponse =
            exchangeApi.loginWithCode(
                configsModelRepository.getConfigs().apiGetTokenUrl,
                mapOf(
                    "login_code" to loginCode,
                    "scope" to authPreferenceRepository.scope,
                    "jwt_version" to "2",
                ),
            )
        emit(httpResponse.requireBodyOrErrorCode())
    }

    /**
     * Unlike the code exchange, the refresh request also sends the scope field.
     */
    override fun queryByKey(refreshToken: String): Flow<*> = flow {
        val httpResponse =
            exchangeApi.refreshToken(
                configsModelRepository.getConfigs().apiGetTokenUrl,
                mapOf(
                    "refresh_token" to refreshToken,
                    "client_id" to authPreferenceRepository.clientId,
                    "device_id" to deviceRepository.getBuildNumber(),
                    "device_model" to deviceRepository.getDeviceModel(),
                    "latlong" to authPreferenceRepository.location,
                    "ip_address" to authPreferenceRepository.ipAddress,
                    "scope" to authPreferenceRepository.scope,
                    "grant_type" to "refresh_token",
                    "jwt_version" to "2",
                ),
            )
        emit(httpResponse.requireBodyOrErrorCode())
    }

    companion object
}
