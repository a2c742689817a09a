/*
 * Gives the shared query builder the configs' webSignUpUrl and the parameters for sign-up.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal class GenerateQueryRegisterUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository,
) : GenerateQueryParamsUseCaseImpl(authPreferenceRepository, deviceRepository), GenerateQueryRegisterUseCase {

    override fun baseURL(): String {
        // Always taken from configs, with no stored override like the one the login builder
        // checks.
        return configsModelRepository.getConfigs().webSignUpUrl
    }

    override fun moreParams(): String {
        // Adds the same flow, scope, jwt_version and root_token values as login, but leaves out
        // app_version.
        return "&flow=${authPreferenceRepository.getFlow()}" +
            "&scope=${authPreferenceRepository.getScope()}" +
            "&jwt_version=2&root_token=1"
    }
}
