/*
 * Fetches the user profile from an endpoint whose path is read from the configs on every call,
 * sending IP address and location converted with toRequestBodyDataForm. Both methods build the
 * same request; one emits the parsed ProfileResponse and the other the raw JSON string.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.data.api.ProfileInterface
import com.weldalia.authentication.data.model.response.ProfileResponse
import com.weldalia.authentication.extensions.getBody
import com.weldalia.authentication.extensions.toRequestBodyDataForm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class ProfileRepositoryImpl(
    private val profileApi: ProfileInterface,
    private val configsModelRepository: ConfigsModelRepository
) : ProfileRepository {

    /**
     * A cold flow, so no request is made until collection, and each collection sends a new
     * request.
     */
    override fun getProfile(ipAddress: String, location: String): Flow<ProfileResponse> = flow {
        emit(
            profileApi.getProfile(
                apiPath = configsModelRepository.getConfigs().apiGetUserInfoUrl,
                publicIP = ipAddress.toRequestBodyDataForm(),
                location = location.toRequestBodyDataForm()
            ).getBody()
        )
    }

    override fun getProfileJson(ipAddress: String, location: String): Flow<String> = flow {
        emit(
            profileApi.getProfileJson(
                apiPath = configsModelRepository.getConfigs().apiGetUserInfoUrl,
                publicIP = ipAddress.toRequestBodyDataForm(),
                location = location.toRequestBodyDataForm()
            ).getBody()
        )
    }
}
