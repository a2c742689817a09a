/*
 * Supplies the endpoint, an empty query string and the request headers for a web view that loads
 * the configured Thai ID verification URL. The headers start from the base factory's map, then add
 * a bearer token plus device, app and language fields, and these replace any base entry with the
 * same name.
 */
package com.weldalia.trueidsdk.internal

typealias GenerateQueryMappingUseCase = WebViewRequestFactory

internal class AuthHeadersProvider(
    private val configsModelRepository: ConfigStore,
    private val sessionRepository: ProfileStore,
    authPreferenceRepository: AuthPreferenceRepository,
    deviceRepository: ClientInfo
) : BaseWebViewRequestFactory(authPreferenceRepository, deviceRepository),
    GenerateQueryMappingUseCase {

    /**
     * Returns whatever URL the current configs hold, which may be empty.
     */
    override fun getEndpointUrl(): String = configsModelRepository.getConfigs().webVerifyThaiIdUrl

    override fun getQueryParams(): String = ""

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders().toMutableMap()
        // Each header name takes the value of the call paired with it here, and putAll overwrites
        // any base header that has the same name.
        headers.putAll(
            mapOf(
                "Authorization" to "Bearer ${sessionRepository.getName()}",
                DEVICE_ID_KEY to deviceRepository.getBuildNumber(),
                DEVICE_MODEL_KEY to deviceRepository.getOsVersion(),
                OS_VERSION_KEY to deviceRepository.getSdkVersion(),
                APP_NAME_KEY to authPreferenceRepository.appName,
                APP_VERSION_KEY to deviceRepository.getAppVersion(),
                PLATFORM_KEY to deviceRepository.getDeviceModel(),
                LANG_KEY to authPreferenceRepository.language,
                VIEW_MODE_KEY to FULL_VALUE
            )
        )
        return headers
    }

    companion object {
        private const val DEVICE_ID_KEY = "x-device_id"
        private const val DEVICE_MODEL_KEY = "x-device_model"
        private const val OS_VERSION_KEY = "x-os_version"
        private const val APP_NAME_KEY = "x-appname"
        private const val APP_VERSION_KEY = "x-app_version"
        private const val PLATFORM_KEY = "x-platform"
        private const val LANG_KEY = "x-lang"
        private const val VIEW_MODE_KEY = "x-viewmode"
        private const val FULL_VALUE = "full"
    }
}
