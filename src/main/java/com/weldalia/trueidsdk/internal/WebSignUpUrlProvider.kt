/*
 * Supplies the web sign-up page's URL from remote configs and its extra query string. With locale
 * "th" and country code "TH", the string is "&flow=th&scope=TH&jwt_version=2&root_token=0".
 */
package com.weldalia.trueidsdk.internal

internal class WebSignUpUrlProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : BaseWebViewRequestFactory(authPreferenceRepository, deviceRepository), GenerateQueryRegisterUseCase {

    override fun getEndpointUrl(): String = configsModelRepository.getConfigs().webSignUpUrl

    override fun getQueryParams(): String {
        return "&flow=${authPreferenceRepository.getLocale()}" +
                "&scope=${authPreferenceRepository.getCountryCode()}" +
                "&jwt_version=2" +
                "&root_token=0"
    }
}
