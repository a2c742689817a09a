/*
 * Copies client settings from Android string and integer resources into AuthPreferenceRepository
 * when execute runs, and resets the session opt-in flag first. Each resource goes through one of
 * three loader helpers, which decide whether to call the setter lambda passed to them. A blank
 * string resource leaves whatever the repository already holds, except the app name, which falls
 * back to "iservice". Integer cache times are read in minutes and stored in milliseconds.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.R

/**
 * Loads client configuration from Android string resources and stores values in [AuthPreferenceRepository].
 * 
 * Reads TrueID OAuth configuration (client IDs, URIs, environment settings) from resource **string** IDs and 
 * integer timeouts, persisting them via [AuthPreferenceRepository].
 */
class ClientConfigLoader(
    val contextDataProvider: ResourceProvider,
    val authPreferenceRepository: AuthPreferenceRepository,
    val sessionRepository: SessionRepository
) : Task {
    override fun execute() {
        // Runs on every execute call, so opt-in is cleared each time the configuration is
        // reloaded.
        sessionRepository.setOptIn(false)
        loadStringConfigOr(R.string.trueid_client_app_name, "iservice") {
            authPreferenceRepository.appName = it
        }
        loadStringConfig(R.string.trueid_client_id) {
            authPreferenceRepository.clientId = it
        }
        loadStringConfig(R.string.trueid_client_secret) {
            authPreferenceRepository.clientSecret = it
        }
        loadStringConfig(R.string.trueid_partner_code) {
            authPreferenceRepository.partnerCode = it
        }
        loadStringConfig(R.string.trueid_client_scope) {
            authPreferenceRepository.scope = it
        }
        loadStringConfig(R.string.trueid_client_redirect_uri) {
            authPreferenceRepository.redirectUri = it
        }
        loadStringConfig(R.string.trueid_client_flow) {
            authPreferenceRepository.flow = it
        }
        loadStringConfig(R.string.trueid_client_scheme_for_sdk) {
            authPreferenceRepository.clientScheme = it
        }
        loadStringConfig(R.string.trueid_client_environment) {
            authPreferenceRepository.environment = it
        }
        loadStringConfig(R.string.trueid_client_language) {
            authPreferenceRepository.language = it
        }
        loadIntConfig(R.integer.trueid_client_config_cache_time_mins, 60) {
            // Multiplying by 60L widens to Long before the product is formed, so large minute
            // values cannot overflow Int; the default of 60 minutes becomes 60 * 60 * 1000 =
            // 3,600,000 ms.
            authPreferenceRepository.lastConfigCachedTimeMs = it * 60L * 1_000L
        }
        loadIntConfig(R.integer.trueid_client_jwk_cache_time_mins, 360) {
            // The default of 360 minutes becomes 21,600,000 ms.
            authPreferenceRepository.lastJwkCachedTimeMs = it * 60L * 1_000L
        }

        val packageName = contextDataProvider.getContext().packageName

        authPreferenceRepository.setPackageName(packageName)

        //dummy and empty ip/location
        authPreferenceRepository.location = "0,0"
        authPreferenceRepository.ipAddress = "0.0.0.0"
    }

    /**
     * Blank or whitespace-only values skip the block, so the stored value stays unchanged.
     */
    fun loadStringConfig(resId: Int, block: (String) -> Unit) {
        val value = contextDataProvider.getStringById(resId)
        if (value.isNotBlank()) {
            block.invoke(value)
        }
    }

    /**
     * Unlike loadStringConfig, the block always runs exactly once, with either the resource text
     * or defaultValue.
     */
    fun loadStringConfigOr(
        resId: Int,
        defaultValue: String,
        block: (String) -> Unit
    ) {
        val value = contextDataProvider.getStringById(resId)
        if (value.isNotBlank()) {
            block.invoke(value)
        } else {
            block.invoke(defaultValue)
        }
    }

    /**
     * A resource value of 0 counts as unset and is replaced by defaultValue, so zero can never be
     * configured; negative values pass through unchanged.
     */
    fun loadIntConfig(resId: Int, defaultValue: Int, block: (Int) -> Unit) {
        val value = contextDataProvider.getResources().getInteger(resId)
        if (value != 0) {
            block.invoke(value)
        } else {
            block.invoke(defaultValue)
        }
    }
}
