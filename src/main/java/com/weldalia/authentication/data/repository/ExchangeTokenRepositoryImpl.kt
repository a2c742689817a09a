/*
 * Calls the token endpoint in three ways: trading an authorization code plus verifier, a login
 * code, or a refresh token for an ExchangeAuthorizationResponse. Each method returns a cold Flow,
 * so nothing is sent until it is collected. On collection it reads the token URL from
 * configsModelRepository and builds a map of form parts from its argument, the fixed constants and
 * values stored in authPreferenceRepository. It then calls the matching AuthInterface method,
 * unwraps the reply with getBody and emits it. Every collection sends a new request.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.extensions.getBody
import com.weldalia.authentication.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ExchangeTokenRepositoryImpl(
    private val exchangeApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : ExchangeTokenRepository {

    /**
     * Fixed form values; the two grant types are what tell the endpoint whether a code or a
     * refresh token is being exchanged.
     */
    companion object {
        private const val GRANT_TYPE_AUTH = "authorization_code"
        private const val GRANT_TYPE_REFRESH = "refresh_token"

        // value sent as root_token
        private const val DEFAULT_VALUE = "1"
        /**
         * Sent as jwt_version by all three exchanges.
         */
        private const val JWT_VERSION = "2"
    }

    /**
     * Authorization-code grant with a code verifier; the verifier must belong to the same
     * authorization attempt that produced code. Only this request carries redirect_uri.
     */
    override fun exchangeAuth(
        verifier: String,
        code: String
    ): Flow<ExchangeAuthorizationResponse> = flow {
        // The URL and preference values are read inside the flow builder, so they are the ones
        // current when the flow is collected, not when exchangeAuth was called.
        exchangeApi.exchangeAuthorization(
            authUrl = configsModelRepository.configs.apiGetTokenUrl,
            mMap = hashMapOf(
                "code" to code.toRequestBodyDataForm(),
                "code_verifier" to verifier.toRequestBodyDataForm(),
                "client_id" to authPreferenceRepository.clientId.toRequestBodyDataForm(),
                "device_id" to authPreferenceRepository.deviceId.toRequestBodyDataForm(),
                "device_model" to authPreferenceRepository.deviceModel.toRequestBodyDataForm(),
                "latlong" to authPreferenceRepository.location.toRequestBodyDataForm(),
                "ip_address" to authPreferenceRepository.ipAddress.toRequestBodyDataForm(),
                "redirect_uri" to authPreferenceRepository.redirectUri.toRequestBodyDataForm(),
                "grant_type" to GRANT_TYPE_AUTH.toRequestBodyDataForm(),
                "root_token" to DEFAULT_VALUE.toRequestBodyDataForm(),
                "jwt_version" to JWT_VERSION.toRequestBodyDataForm()
            )
        ).getBody().let { emit(it) }
    }

    /**
     * Sends a much smaller form than the other two exchanges: no grant_type, client or device
     * fields, only the login code, scope, root_token and jwt_version.
     */
    override fun exchangeCode(loginCode: String): Flow<ExchangeAuthorizationResponse> = flow {
        exchangeApi.exchangeLoginCode(
            authUrl = configsModelRepository.configs.apiGetTokenUrl, mMap = hashMapOf(
                "login_code" to loginCode.toRequestBodyDataForm(),
                "scope" to authPreferenceRepository.scope.toRequestBodyDataForm(),
                "root_token" to DEFAULT_VALUE.toRequestBodyDataForm(),
                "jwt_version" to JWT_VERSION.toRequestBodyDataForm(),
            )
        ).getBody().let { emit(it) }
    }


    /**
     * Refresh grant. Unlike exchangeAuth it sends scope and omits root_token and redirect_uri.
     */
    override fun exchangeToken(refreshToken: String): Flow<ExchangeAuthorizationResponse> = flow {
        exchangeApi.exchangeToken(
            authUrl = configsModelRepository.configs.apiGetTokenUrl,
            mMap = hashMapOf(
                "refresh_token" to refreshToken.toRequestBodyDataForm(),
                "client_id" to authPreferenceRepository.clientId.toRequestBodyDataForm(),
                "device_id" to authPreferenceRepository.deviceId.toRequestBodyDataForm(),
                "device_model" to authPreferenceRepository.deviceModel.toRequestBodyDataForm(),
                "latlong" to authPreferenceRepository.location.toRequestBodyDataForm(),
                "ip_address" to authPreferenceRepository.ipAddress.toRequestBodyDataForm(),
                "scope" to authPreferenceRepository.scope.toRequestBodyDataForm(),
                "grant_type" to GRANT_TYPE_REFRESH.toRequestBodyDataForm(),
                "jwt_version" to JWT_VERSION.toRequestBodyDataForm()
            )
        ).getBody().let { emit(it) }
    }
}
