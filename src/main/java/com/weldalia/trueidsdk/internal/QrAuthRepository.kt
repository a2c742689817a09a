/*
 * Exchanges scanned QR data for an authorization token over the network. Each collection of the
 * returned cold Flow reads the endpoint URL from the configs repository, builds a request map from
 * session, preference and device values plus the qr_code grant type, and calls the exchange API
 * once. The response passes through requireBodyOrErrorCode before it is emitted.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class QrAuthRepository(
    private val exchangeApi: TokenApi,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository,
    private val deviceRepository: DeviceRepository,
    errorCodeRepository: ErrorCodeRepository,
) : BaseRepository(errorCodeRepository), StreamSource {

    companion object {
        private const val GRANT_TYPE_QR_CODE = "qr_code"
    }

    /**
     * Nothing is read or sent until the Flow is collected, so every collector triggers a fresh
     * request built from the current stored values.
     */
    override fun streamFor(qrData: String): Flow<String> = flow {
        val url = configsModelRepository.getConfigs().apiAuthQrCode
        val emailLoginRequest = hashMapOf(
            "qr_data" to qrData,
            "refresh_token" to (sessionRepository.getEmail() ?: ""),
            "client_id" to authPreferenceRepository.clientId,
            "device_id" to deviceRepository.getBuildNumber(),
            "device_model" to deviceRepository.getOsVersion(),
            "latlong" to authPreferenceRepository.location,
            "ip_address" to authPreferenceRepository.ipAddress,
            "scope" to authPreferenceRepository.scope,
            "grant_type" to GRANT_TYPE_QR_CODE
        )
        val response = exchangeApi.fetchRawToken(url, emailLoginRequest)
        emit(response.requireBodyOrErrorCode())
    }
}
