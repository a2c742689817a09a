/*
 * Holds two preference stores that are built on first use, one for session data and one for config
 * data. Both get the same context provider and session provider and differ only in their names.
 */
package com.weldalia.trueidsdk.internal

internal object SdkComponents {

    private val sessionPrefsLazy: Lazy<KeyValueStore> =
        lazy {
            PreferenceStoreImpl(
                DeviceRepositoryProvider.getResourceProvider(),
                "TrueIDSDKSessionPrefs",
                "auth_module",
                RepositoryProvider.getDispatcherProvider(),
            )
        }

    private val configPrefsLazy: Lazy<KeyValueStore> =
        lazy {
            PreferenceStoreImpl(
                DeviceRepositoryProvider.getResourceProvider(),
                "TrueIDSDKConfigPrefs",
                "TrueIDAuthenticationConfigPrefs",
                RepositoryProvider.getDispatcherProvider(),
            )
        }

    private val coreLazy: Lazy<AuthUtils> = lazy { AuthUtils }

    val sessionPrefs: KeyValueStore get() = sessionPrefsLazy.value
    val configPrefs: KeyValueStore get() = configPrefsLazy.value
    val core: AuthUtils get() = coreLazy.value
}
