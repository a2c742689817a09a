/*
 * Gives the base web view request factory the recovery page URL from the current configs and an
 * extra flow query parameter taken from the stored locale.
 */
package com.weldalia.trueidsdk.internal

internal class RecoveryUrlProvider(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val configsModelRepository: ConfigsModelRepository,
    deviceRepository: DeviceRepository
) : BaseWebViewRequestFactory(
    authApiKeyRepository = authPreferenceRepository,
    deviceRepository = deviceRepository
),
    WebViewRequestFactory {

    /**
     * Read again on every access, so newly saved configs take effect without rebuilding the
     * provider.
     */
    override val endpointUrl: String
        get() = configsModelRepository.getConfigs().webRecoveryUrl

    override val queryParams: String
        get() = "&flow=${authPreferenceRepository.locale}"
}
