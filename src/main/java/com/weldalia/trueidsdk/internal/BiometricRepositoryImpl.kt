/*
 * Sends two biometric silent-token form requests. observeState posts to the apiBiometricToken URL
 * through revokeToken, and observeItem posts a given silent token to the apiBiometricRevoke URL
 * through submitFormString. Both are cold flows that run their request on each collection and emit
 * a single result. Credentials come from the preference repository, the phone from the session and
 * device fields from DeviceRepository.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.flow

internal class BiometricRepositoryImpl(
    private val authApi: TokenApi,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val deviceRepository: DeviceRepository,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), FlowRepository {

    override fun observeState() = flow {
        val result = authApi.revokeToken(
            url = configsModelRepository.getConfigs().apiBiometricToken,
            params = hashMapOf(
                "client_id" to authPreferenceRepository.clientId,
                "client_secret" to authPreferenceRepository.clientSecret,
                "username" to sessionRepository.getPhone().orEmpty(),
                "scope" to authPreferenceRepository.scope,
                "device_id" to deviceRepository.getBuildNumber(),
                "ip_address" to authPreferenceRepository.ipAddress,
                "silent_token_type" to "biometric"
            )
        ).requireBodyOrErrorCode()
        emit(result)
    }

    override fun observeItem(silentToken: String) = flow {
        val result = authApi.submitFormString(
            url = configsModelRepository.getConfigs().apiBiometricRevoke,
            params = hashMapOf(
                "client_id" to authPreferenceRepository.clientId,
                "client_secret" to authPreferenceRepository.clientSecret,
                "silent_token" to silentToken,
                "by" to "device",
                "device_id" to deviceRepository.getBuildNumber(),
                "device_model" to deviceRepository.getOsVersion(),
                "latlong" to authPreferenceRepository.location,
                "ip_address" to authPreferenceRepository.ipAddress,
                "silent_token_type" to "biometric"
            )
        ).requireBodyOrErrorCode()
        emit(result)
    }

}
