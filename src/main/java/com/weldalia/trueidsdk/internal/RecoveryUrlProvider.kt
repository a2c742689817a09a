/*
 * Gives the base web view request factory the recovery page URL from the current configs and an
 * extra flow query parameter taken from the stored flow.
 */
package com.weldalia.trueidsdk.internal

internal class RecoveryUrlProvider(
    authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : BaseWebViewRequestFactory(
    authPreferenceRepository = authPreferenceRepository,
    deviceRepository = deviceRepository
),
    WebViewRequestFactory {

    /**
     * Read again on every access, so newly saved configs take effect without rebuilding the
     * provider.
     */
    override fun getEndpointUrl(): String = configsModelRepository.getConfigs().webRecoveryUrl

    override fun getQueryParams(): String = "&flow=${authPreferenceRepository.flow}"
}
