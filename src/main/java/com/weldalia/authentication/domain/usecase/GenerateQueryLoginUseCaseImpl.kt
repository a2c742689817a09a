/*
 * Supplies the login base URL and extra query parameters to the shared builder in
 * GenerateQueryParamsUseCaseImpl, whose execute appends moreParams after its common parameters.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal class GenerateQueryLoginUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository,
) : GenerateQueryParamsUseCaseImpl(authPreferenceRepository, deviceRepository),
    GenerateQueryLoginUseCase {

    override fun baseURL(): String {
        // A stored login URL wins, and the configs' webSignInUrl is used only when getLoginUrl
        // returns null.
        return authPreferenceRepository.getLoginUrl() ?: configsModelRepository.getConfigs().webSignInUrl
    }

    override fun moreParams(): String {
        // Starts with & because execute appends it right after lang; jwt_version and root_token
        // are fixed values.
        return "&flow=${authPreferenceRepository.getFlow()}&scope=${authPreferenceRepository.getScope()}" +
            "&app_version=${authPreferenceRepository.getAppVersion()}&jwt_version=2&root_token=1"
    }
}
