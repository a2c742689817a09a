/*
 * Builds the form for a QR-code login grant and posts it to the configured QR auth endpoint,
 * emitting the response body. Client, device, location, IP and scope values come from the auth
 * preferences, and the refresh token comes from the session store.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.extensions.getBody
import com.weldalia.authentication.extensions.toRequestBodyDataForm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import okhttp3.RequestBody

internal class QrLoginRepositoryImpl(
    private val exchangeApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val sessionRepository: SessionRepository
) : QrLoginRepository {

    companion object {
        private const val GRANT_TYPE_QR = "qr_code"
    }

    /**
     * The map is rebuilt on each collection, so it always carries the preference and session
     * values current at that moment rather than at call time.
     */
    override fun loginQrCode(qrData: String): Flow<String> = flow {
        val hashMapRequestBody = HashMap<String, RequestBody>()

        hashMapRequestBody["qr_data"] = qrData.toRequestBodyDataForm()
        // With no stored refresh token the field is still sent, as an empty string, instead of
        // being left out of the map.
        hashMapRequestBody["refresh_token"] =
            (sessionRepository.refreshToken ?: "").toRequestBodyDataForm()
        hashMapRequestBody["client_id"] =
            authPreferenceRepository.getClientId().toRequestBodyDataForm()
        hashMapRequestBody["device_id"] =
            authPreferenceRepository.getDeviceId().toRequestBodyDataForm()
        hashMapRequestBody["device_model"] =
            authPreferenceRepository.getDeviceModel().toRequestBodyDataForm()
        hashMapRequestBody["latlong"] =
            authPreferenceRepository.getLocation().toRequestBodyDataForm()
        hashMapRequestBody["ip_address"] =
            authPreferenceRepository.getIpAddress().toRequestBodyDataForm()
        hashMapRequestBody["scope"] = authPreferenceRepository.getScope().toRequestBodyDataForm()
        // Fixed to GRANT_TYPE_QR for every request, whatever qrData holds.
        hashMapRequestBody["grant_type"] = GRANT_TYPE_QR.toRequestBodyDataForm()

        emit(
            exchangeApi.loginQrCode(
                configsModelRepository.getConfigs().apiAuthQrCode,
                hashMapRequestBody
            ).getBody()
        )
    }
}
