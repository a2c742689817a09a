/*
 * Fetches the user profile from the user info URL in the current configs, either as a raw response
 * or as a parsed one. The body is emitted through requireBodyOrErrorCode from the base repository.
 * Both flows are cold: the request runs only when a flow is collected, and runs again on each
 * collection.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class UserInfoRepositoryImpl(
    private val profileApi: ProfileApi,
    private val configsModelRepository: ConfigsModelRepository,
    errorCodeRepository: ErrorCodeRepository
) : BaseRepository(errorCodeRepository), SessionFlowSource {

    override fun observeProfile(ipAddress: String, location: String): Flow<Any?> {
        return flow {
            // The URL is looked up at collection time, so configs saved after the flow was created
            // are still used.
            emit(
                profileApi.fetchProfileRaw(
                    url = configsModelRepository.getConfigs().apiGetUserInfoUrl,
                    ipAddress = ipAddress,
                    latLng = location
                ).requireBodyOrErrorCode()
            )
        }
    }

    override fun observeUserSession(ipAddress: String, location: String): Flow<Any?> {
        return flow {
            emit(
                profileApi.fetchProfile(
                    url = configsModelRepository.getConfigs().apiGetUserInfoUrl,
                    ipAddress = ipAddress,
                    latLng = location
                ).requireBodyOrErrorCode()
            )
        }
    }
}
