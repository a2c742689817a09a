/*
 * Supplies the web sign-in request to the base web-view factory. The endpoint and the query-string
 * suffix are drawn from stored preferences, remote configuration and device data.
 */
package com.weldalia.trueidsdk.internal

typealias GenerateQueryLoginUseCase = WebViewRequestFactory

internal class WebSignInUrlProvider(
    authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository,
) : BaseWebViewRequestFactory(authPreferenceRepository, deviceRepository),
    GenerateQueryLoginUseCase {

    override fun getEndpointUrl(): String {
        // A stored login URL, when present, is used as the endpoint; otherwise the configured
        // webSignInUrl is used.
        return authPreferenceRepository.loginUrl ?: configsModelRepository.getConfigs().webSignInUrl
    }

    override fun getQueryParams(): String {
        // Every parameter begins with "&", so the result is meant to be appended after an existing
        // query string.
        return "&flow=${authPreferenceRepository.flow}" +
            "&scope=${authPreferenceRepository.scope}" +
            "&app_version=${deviceRepository.getAppVersion()}" +
            "&jwt_version=2&root_token=0"
    }
}
