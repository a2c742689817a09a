/*
 * Exposes SDK settings as properties backed by the preference repository, so every get and set
 * goes straight to storage and nothing is held locally. Setting the environment to a different
 * value triggers reloadConfigs. reloadConfigs launches the config-loading flow with its upstream
 * on the main dispatcher.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.CustomSDKSettings
import kotlinx.coroutines.flow.flowOn

internal class AuthConfigManager(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val loadConfigAuthorizationUseCase: ExecutableFlow,
    private val coroutineDispatcher: DispatcherProvider
) : ScopedViewModel() {
    var clientId: String
        get() = authPreferenceRepository.clientId
        set(clientId) {
            authPreferenceRepository.clientId = clientId
        }

    var language: String
        get() = authPreferenceRepository.language
        set(language) {
            authPreferenceRepository.language = language
        }

    var flow: String
        get() = authPreferenceRepository.flow
        set(flow) {
            authPreferenceRepository.flow = flow
        }
    var country: String
        get() {
            return authPreferenceRepository.country
        }
        set(country) {
            authPreferenceRepository.country = country
        }
    /**
     * The stored value is matched against the ALPHA and STAGING values; any other value, including
     * an unset one, means PRODUCTION.
     */
    var environment: AuthEnvironment
        get() {
            return when (authPreferenceRepository.environment) {
                AuthEnvironment.ALPHA.value -> AuthEnvironment.ALPHA
                AuthEnvironment.STAGING.value -> AuthEnvironment.STAGING
                else -> AuthEnvironment.PRODUCTION
            }
        }
        set(value) {
            // The old environment is read before the write, so the comparison sees the previous
            // value; setting the same environment again skips the reload.
            val oldEnvironment = this.environment
            authPreferenceRepository.environment = value.value
            if (oldEnvironment != value) {
                reloadConfigs()
            }
        }
    var authScope: String?
        get() = authPreferenceRepository.partnerCode
        set(authScope) {
            authPreferenceRepository.partnerCode = authScope
        }
    var customSettings: CustomSDKSettings
        get() = authPreferenceRepository.customSDKSettings
        set(customSettings) {
            authPreferenceRepository.customSDKSettings = customSettings
        }

    fun setRegion(region: String?) {
        authPreferenceRepository.loginUrl = region
    }

    fun setLocation(location: String) {
        authPreferenceRepository.location = location
    }

    fun setScopes(scopeList: List<String>) {
        // Example: listOf("a", "b") is stored as "a,b", and an empty list stores an empty string.
        authPreferenceRepository.scope = scopeList.joinToString(",")
    }

    fun setClientSecret(clientSecret: String) {
        authPreferenceRepository.clientSecret = clientSecret
    }

    /**
     * Seconds a stored session is kept after its access token expired; start-up clears an older
     * one instead of refreshing it. No setting changes it.
     */
    fun getSessionGap(): Long = SESSION_GAP_SECONDS

    /**
     * flowOn moves only the use case flow's upstream onto the main dispatcher; the launch itself
     * is handed this view model.
     */
    fun reloadConfigs() {
        FlowLauncher.launch(
            loadConfigAuthorizationUseCase.execute(true)
                .flowOn(coroutineDispatcher.getMain()),
            this
        )
    }

    companion object {
        private const val SESSION_GAP_SECONDS = 30L * 24 * 60 * 60
    }
}
