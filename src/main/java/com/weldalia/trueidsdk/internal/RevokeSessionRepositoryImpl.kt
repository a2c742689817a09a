package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.flow

internal class RevokeSessionRepositoryImpl(
    private val authApi: AuthApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), RevokeSessionRepository {

    override fun revokeSession() = flow {
        val url = configsModelRepository.getConfigs2().apiRevokeUrl
        val params = hashMapOf(
            "ip_address" to authPreferenceRepository.getClientVersion(),
            "client_id" to authPreferenceRepository.getUserId(),
            "device_model" to deviceRepository.getOsVersion(),
            "latlong" to authPreferenceRepository.getBrand(),
            "by" to "app"
        )
        val response = authApi.logout(url, params)
        emit(requireBody(response))
    }
}
