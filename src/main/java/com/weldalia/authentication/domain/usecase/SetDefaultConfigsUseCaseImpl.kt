/*
 * Loads client configuration strings from app resources into the auth preference repository, then
 * writes device and app details into the same repository. A resource value is applied only when it
 * is not blank, so an empty resource leaves the stored value unchanged. The device and app fields
 * are overwritten on every call.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import com.weldalia.authentication.sdk.R

internal class SetDefaultConfigsUseCaseImpl(
    private val contextDataProvider: ContextDataProvider,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
) : SetDefaultConfigsUseCase {
    override fun execute() {
        // Check with configs in resources
        getString(R.string.trueid_client_id) { authPreferenceRepository.clientId = it }
        getString(R.string.trueid_client_secret) { authPreferenceRepository.clientSecret = it }
        getString(R.string.trueid_partner_code) { authPreferenceRepository.partnerCode = it }
        getString(R.string.trueid_client_scope) { authPreferenceRepository.scope = it }
        getString(R.string.trueid_client_redirect_uri) { authPreferenceRepository.redirectUri = it }
        getString(R.string.trueid_client_flow) { authPreferenceRepository.flow = it }
        getString(R.string.trueid_client_scheme_for_sdk) { authPreferenceRepository.clientScheme = it }
        getString(R.string.trueid_client_environment) { authPreferenceRepository.environment = it }
        getString(R.string.trueid_client_language) { authPreferenceRepository.language = it }

        // Default device and app values
        with(authPreferenceRepository) {
            // Unlike the resource-backed fields above, these assignments are unconditional and
            // replace any stored value each time execute runs.
            deviceId = deviceRepository.androidId
            packageName = contextDataProvider.dataContext.packageName
            deviceModel = deviceRepository.modelName
            appVersion = deviceRepository.appVersion
            location = "0,0"
            ipAddress = "0.0.0.0"
        }
    }

    private fun getString(resource: Int, action: (value: String) -> Unit) {
        // Empty or whitespace-only strings fail isNotBlank and become null, so action is never
        // invoked for them.
        contextDataProvider.getString(resource).takeIf(String::isNotBlank)?.let(action)
    }
}
