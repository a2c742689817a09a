/*
 * Fetches and revokes biometric silent tokens by posting form parameters to endpoint URLs taken
 * from the configs repository. Each method returns a cold flow, so the config lookup, parameter
 * map and network call run only when the flow is collected, once per collection. Client
 * credentials and device details come from the auth preference repository, and the username comes
 * from the session. A successful response with a body is emitted as the single value; any other
 * outcome fails the flow with an IllegalStateException.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.extensions.toCustomErrorMessage
import com.weldalia.authentication.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.flow

internal class SilentTokenRepositoryImpl(
    private val authApi: AuthInterface,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository
) : SilentTokenRepository {

    override fun getSilentToken() = flow {
        // The endpoint URL is read again on every collection, so a config change applies to the
        // next request without rebuilding this repository.
        val apiBiometricToken = configsModelRepository.getConfigs().apiBiometricToken
        // A null loginByAccount is sent as an empty username, not the text null, because the elvis
        // operator runs inside the string template.
        val params = hashMapOf(
            "client_id" to authPreferenceRepository
                .clientId.toRequestBodyDataForm(),
            "client_secret" to authPreferenceRepository
                .clientSecret.toRequestBodyDataForm(),
            "username" to "${sessionRepository.loginByAccount ?: ""}"
                .toRequestBodyDataForm(),
            "scope" to authPreferenceRepository
                .scope.toRequestBodyDataForm(),
            "device_id" to authPreferenceRepository
                .deviceId.toRequestBodyDataForm(),
            "ip_address" to authPreferenceRepository
                .ipAddress.toRequestBodyDataForm(),
            "silent_token_type" to "biometric"
                .toRequestBodyDataForm()
        )
        val response = authApi.getSilentToken(
            apiBiometricToken,
            params
        )
        if (response.isSuccessful) {
            // A successful status with a null body is still treated as a failure, and it uses the
            // same custom message as a failed status.
            response.body() ?.let { value ->
                emit(value)
            } ?: error(response.toCustomErrorMessage())
        } else {
            error(response.toCustomErrorMessage())
        }
    }

    override fun revokeSilentToken(silentToken: String) = flow {
        // Unlike the fetch, this request also sends the token to revoke, a fixed by value of
        // device, the device model and the location, but no username or scope.
        val apiBiometricRevoke = configsModelRepository.getConfigs().apiBiometricRevoke
        val params = hashMapOf(
            "client_id" to authPreferenceRepository
                .clientId.toRequestBodyDataForm(),
            "client_secret" to authPreferenceRepository
                .clientSecret.toRequestBodyDataForm(),
            "silent_token" to silentToken.toRequestBodyDataForm(),
            "by" to "device"
                .toRequestBodyDataForm(),
            "device_id" to authPreferenceRepository
                .deviceId.toRequestBodyDataForm(),
            "device_model" to authPreferenceRepository
                .deviceModel.toRequestBodyDataForm(),
            "latlong" to authPreferenceRepository
                .location.toRequestBodyDataForm(),
            "ip_address" to authPreferenceRepository
                .ipAddress.toRequestBodyDataForm(),
            "silent_token_type" to "biometric"
                .toRequestBodyDataForm()
        )
        val response = authApi.revokeSilentToken(
            apiBiometricRevoke,
            params
        )
        // Failures throw IllegalStateException with the custom message, as getSilentToken does
        if (response.isSuccessful) {
            response.body() ?.let { value ->
                emit(value)
            } ?: error(response.toCustomErrorMessage())
        } else {
            error(response.toCustomErrorMessage())
        }
    }
}
