/*
 * Builds a web view request by joining a subclass's base URL with common query parameters from
 * Auth0Model and AuthPreferenceRepository, then the subclass's moreParams, and attaching an SDK
 * version header. Subclasses only choose the base URL and the extra parameters, while the leading
 * ? and the order of the shared parameters are fixed here.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel
import com.weldalia.authentication.internal.core.data.repository.DeviceRepository

internal abstract class GenerateQueryParamsUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
) : GenerateQueryParamsUseCase {

    @Suppress("MaxLineLength")
    override fun execute(auth0Model: Auth0Model): WebViewRequestModel {
        // baseURL is called before any preference getter, and moreParams is called last, so its
        // text must begin with & to join after lang.
        val baseURL = baseURL()

        return WebViewRequestModel(
            url = "$baseURL?device=android" +
                "&state=${auth0Model.state}" +
                "&code_challenge=${auth0Model.codeChallenge}" +
                "&code_challenge_method=${auth0Model.codeMethod}" +
                "&client_id=${authPreferenceRepository.getClientId()}" +
                "&redirect_uri=${authPreferenceRepository.getRedirectUri()}" +
                "&device_id=${authPreferenceRepository.getDeviceId()}" +
                "&device_model=${authPreferenceRepository.getDeviceModel()}" +
                "&latlong=${authPreferenceRepository.getLocation()}" +
                "&ip_address=${authPreferenceRepository.getIpAddress()}" +
                "&lang=${authPreferenceRepository.getLanguage()}" +
                moreParams(),
            headers = header()
        )
    }

    abstract fun baseURL(): String

    abstract fun moreParams(): String

    private fun header(): Map<String, String> {
        // A single header whose value is the library version taken from DeviceRepository.
        return mapOf("x-sdk_version" to deviceRepository.getLibraryVersion())
    }
}
