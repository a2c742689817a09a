/*
 * Sends a logout request to the configured revoke URL with client, network and device details, and
 * emits the checked response body.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.flow

internal class RevokeSessionRepositoryImpl(
    private val authApi: TokenApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), RevokeSessionRepository {

    /**
     * This is a cold flow: nothing is sent until it is collected, and each collection repeats the
     * request.
     */
    override fun observeFlow() = flow {
        val url = configsModelRepository.getConfigs().apiRevokeUrl
        // Values are read at collection time, so each request uses the current revoke URL, client
        // id, IP address and location.
        val params = hashMapOf(
            "ip_address" to authPreferenceRepository.ipAddress,
            "client_id" to authPreferenceRepository.clientId,
            "device_model" to deviceRepository.getOsVersion(),
            "latlong" to authPreferenceRepository.location,
            "by" to "app"
        )
        val response = authApi.logout(url, params)
        emit(response.requireBody())
    }
}
