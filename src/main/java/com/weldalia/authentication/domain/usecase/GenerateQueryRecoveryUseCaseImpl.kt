/*
 * Gives the shared query builder the configs' webRecoveryUrl and just a flow parameter, so
 * recovery requests carry the common parameters plus flow.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal class GenerateQueryRecoveryUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository,
) : GenerateQueryParamsUseCaseImpl(authPreferenceRepository, deviceRepository), GenerateQueryRecoveryUseCase {

    override fun baseURL(): String {
        return configsModelRepository.getConfigs().webRecoveryUrl
    }

    override fun moreParams(): String {
        // Unlike the login and register builders, no scope, jwt_version or root_token is added
        // here.
        return "&flow=${authPreferenceRepository.getFlow()}"
    }
}
