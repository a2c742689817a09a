/*
 * Points the shared query builder at the configs' webVerifyThaiIdUrl and adds the session's access
 * token, so execute returns a request for that page.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal class GenerateQueryMappingUseCaseImpl(
    private val configsModelRepository: ConfigsModelRepository,
    private val sessionRepository: SessionRepository,
    authPreferenceRepository: AuthPreferenceRepository,
    deviceRepository: DeviceRepository,
) : GenerateQueryParamsUseCaseImpl(authPreferenceRepository, deviceRepository), GenerateQueryMappingUseCase {

    override fun baseURL(): String {
        return configsModelRepository.getConfigs().webVerifyThaiIdUrl
    }

    override fun moreParams(): String {
        // The token is read each time execute runs, so the request carries whatever token the
        // session holds at that moment.
        return "&access_token=${sessionRepository.accessToken}"
    }
}
