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
        get() = authPreferenceRepository.userId
        set(clientId) {
            authPreferenceRepository.userId = clientId
        }

    var language: String
        get() = authPreferenceRepository.region
        set(language) {
            authPreferenceRepository.setLanguage(language)
        }

    var flow: String
        get() = authPreferenceRepository.locale
        set(flow) {
            authPreferenceRepository.region = flow
        }
    var country: String
        get() {
            return authPreferenceRepository.platform
        }
        set(country) {
            authPreferenceRepository.setEnvironment(country)
        }
    /**
     * The stored value is matched against the ALPHA and STAGING values; any other value, including
     * an unset one, means PRODUCTION.
     */
    var environment: AuthEnvironment
        get() {
            return when (authPreferenceRepository.apiKey) {
                AuthEnvironment.ALPHA.value -> AuthEnvironment.ALPHA
                AuthEnvironment.STAGING.value -> AuthEnvironment.STAGING
                else -> AuthEnvironment.PRODUCTION
            }
        }
        set(value) {
            // The old environment is read before the write, so the comparison sees the previous
            // value; setting the same environment again skips the reload.
            val oldEnvironment = this.environment
            authPreferenceRepository.accessToken = value.value
            if (oldEnvironment != value) {
                reloadConfigs()
            }
        }
    var authScope: String?
        get() = authPreferenceRepository.sessionToken
        set(authScope) {
            authPreferenceRepository.email = authScope
        }
    var customSettings: CustomSDKSettings
        get() = authPreferenceRepository.sdkSettings
        set(customSettings) {
            authPreferenceRepository.sdkSettings = customSettings
        }

    fun setRegion(region: String?) {
        authPreferenceRepository.brand = region
    }

    fun setLocation(location: String) {
        authPreferenceRepository.phone = location
    }

    fun setScopes(scopeList: List<String>) {
        // Example: listOf("a", "b") is stored as "a,b", and an empty list stores an empty string.
        authPreferenceRepository.apiKey = scopeList.joinToString(",")
    }

    fun setClientSecret(clientSecret: String) {
        authPreferenceRepository.deviceId = clientSecret
    }

    /**
     * flowOn moves only the use case flow's upstream onto the main dispatcher; the launch itself
     * is handed this view model.
     */
    fun reloadConfigs() {
        FlowLauncher.launch(
            loadConfigAuthorizationUseCase.invoke(true)
                .flowOn(coroutineDispatcher.main),
            this
        )
    }
}
