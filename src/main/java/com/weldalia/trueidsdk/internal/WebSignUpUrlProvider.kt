/*
 * Supplies the web sign-up page's URL from remote configs and its extra query string. With flow
 * "th" and scope "TH", the string is "&flow=th&scope=TH&jwt_version=2&root_token=0".
 */
package com.weldalia.trueidsdk.internal

typealias GenerateQueryRegisterUseCase = WebViewRequestFactory

internal class WebSignUpUrlProvider(
    authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : BaseWebViewRequestFactory(authPreferenceRepository, deviceRepository), GenerateQueryRegisterUseCase {

    override fun getEndpointUrl(): String = configsModelRepository.getConfigs().webSignUpUrl

    override fun getQueryParams(): String {
        return "&flow=${authPreferenceRepository.flow}" +
                "&scope=${authPreferenceRepository.scope}" +
                "&jwt_version=2" +
                "&root_token=0"
    }
}
