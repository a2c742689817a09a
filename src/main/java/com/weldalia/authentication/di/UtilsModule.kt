/*
 * Holds process-wide helpers behind `by lazy`, so each one is built on first request and that same
 * instance is returned afterwards. Two preference stores are kept apart by distinct keys. The
 * context provider is fetched only on first access, not when the object loads.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.core.preference.BasePreference
import com.weldalia.authentication.internal.core.preference.BasePreferenceImpl
import com.weldalia.authentication.utils.AuthUtils
import com.weldalia.authentication.utils.FileExternal
import com.weldalia.authentication.utils.PreferencesTrueID

internal object UtilsModule {

    private const val KEY_AUTH_SESSION_PREFS = "auth_module"
    /**
     * Default lazy is synchronized, so concurrent first calls still build only one instance.
     */
    private val sessionPrefs by lazy {
        BasePreferenceImpl(
            keyPreference = KEY_AUTH_SESSION_PREFS,
            contextDataProvider = CoreModule.getContextDataProvider()
        )
    }

    fun getSessionPrefs(): BasePreference = sessionPrefs

    private const val KEY_AUTH_CONFIG_PREFS = "TrueIDAuthenticationConfigPrefs"
    /**
     * Uses its own key, so its entries never mix with those of sessionPrefs.
     */
    private val configPrefs by lazy {
        BasePreferenceImpl(
            keyPreference = KEY_AUTH_CONFIG_PREFS,
            contextDataProvider = CoreModule.getContextDataProvider()
        )
    }

    fun getConfigPrefs(): BasePreference = configPrefs

    /**
     * Returned to every use case that UseCaseModule builds with a file helper.
     */
    private val fileExternal by lazy { FileExternal() }

    fun getFileExternal(): FileExternal = fileExternal

    private val authUtils by lazy { AuthUtils() }

    fun getAuthUtils(): AuthUtils = authUtils

    private val preferencesTrueID by lazy { PreferencesTrueID() }

    fun getPreferencesTrueID(): PreferencesTrueID = preferencesTrueID
}
