/*
 * Revokes the session by posting a form to the revoke URL taken from configsModelRepository. Like
 * the token calls, it returns a cold Flow. The request goes out only when the flow is collected,
 * and getBody's result is emitted.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.AuthInterface
import com.weldalia.authentication.data.model.response.LogoutResponse
import com.weldalia.authentication.extensions.getBody
import com.weldalia.authentication.extensions.toRequestBodyDataForm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class LogoutRepositoryImpl(
    private val authApi: AuthInterface,
    private val configsModelRepository: ConfigsModelRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : LogoutRepository {

    /**
     * The form holds only device and client context plus a fixed by value of "app"; no token is
     * put in this map. The values are read from authPreferenceRepository at collection time.
     */
    override fun logout(): Flow<LogoutResponse> = flow {
        authApi.logout(
            authUrl = configsModelRepository.configs.apiRevokeUrl,
            mMap = hashMapOf(
                "ip_address" to authPreferenceRepository.ipAddress.toRequestBodyDataForm(),
                "client_id" to authPreferenceRepository.clientId.toRequestBodyDataForm(),
                "device_model" to authPreferenceRepository.deviceModel.toRequestBodyDataForm(),
                "latlong" to authPreferenceRepository.location.toRequestBodyDataForm(),
                "by" to "app".toRequestBodyDataForm()
            )
        ).getBody().let { emit(it) }
    }
}
