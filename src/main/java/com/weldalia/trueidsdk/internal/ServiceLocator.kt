/*
 * Builds and hands out the SDK's internal repositories, wiring each one to its APIs, preferences,
 * device and error-code collaborators. There are two kinds of accessor: get* methods return one
 * shared instance held in a lazy and built on first call, while create* methods build a new object
 * on every call. Nearly everything is wired through the shared auth preference repository, and the
 * config, error-code and analytics singletons are built from it, so the first access to any of
 * them also creates the preference repository. Kotlin's default lazy is synchronized, so
 * concurrent first calls still produce a single instance.
 */
package com.weldalia.trueidsdk.internal

import android.accounts.AccountManager
import org.apache.commons.net.ntp.NTPUDPClient

internal object ServiceLocator {
    fun getAuthPreferences(): AuthPreferenceRepository {
        return authPreferencesLazy.value
    }

    /**
     * Root of the lazy chain: it is built once from the config preferences store, and every other
     * shared instance here is built on top of it.
     */
    private val authPreferencesLazy = lazy {
        AuthPreferenceRepositoryImpl(
            configPrefs = SdkComponents.configPrefs
        )
    }

    /**
     * A new instance on each call, but it reuses the shared preference and file repository singletons
     * rather than building its own.
     */
    fun createConfigAuthorizationRepository(): ConfigAuthorizationRepository {
        return ConfigAuthorizationRepositoryImpl(
            configAuthorizationInterface = ApiServiceLocator.aaaApi,
            fileManagementRepository = getFileRepository(),
            cryptography = CryptoHelperProvider.getCryptoHelper(),
            authPreferenceRepository = getAuthPreferences()
        )
    }

    fun getTokenExchangeRepository(): FlowRepositoryQuery {
        return tokenExchangeLazy.value
    }

    /**
     * Shared for the life of the process; its first access also builds the preference, config and
     * error-code singletons if they do not exist yet.
     */
    private val tokenExchangeLazy = lazy {
        TokenExchangeRepository(
            exchangeApi = ApiServiceLocator.authApiLite,
            configsModelRepository = getConfigsModelRepository(),
            authPreferenceRepository = getAuthPreferences(),
            deviceRepository = RepositoryProvider.getDeviceRepository(),
            errorCodeRepository = getErrorCodeRepository()
        )
    }

    fun createUserInfoRepository(): SessionFlowSource {
        return UserInfoRepositoryImpl(
            profileApi = ApiServiceLocator.dataApi,
            configsModelRepository = getConfigsModelRepository(),
            errorCodeRepository = getErrorCodeRepository()
        )
    }

    fun createRevokeSessionRepository(): RevokeSessionRepository {
        return RevokeSessionRepositoryImpl(
            authApi = ApiServiceLocator.authApi,
            configsModelRepository = getConfigsModelRepository(),
            authPreferenceRepository = getAuthPreferences(),
            deviceRepository = RepositoryProvider.getDeviceRepository(),
            errorCodeRepository = getErrorCodeRepository()
        )
    }

    /**
     * Each call creates its own NTPUDPClient, so separate time sources never share client state.
     */
    fun createNtpTimeSource(): TimeRange {
        return NtpTimeSource(
            ntpClient = NTPUDPClient(),
            configsModelRepository = getConfigsModelRepository()
        )
    }

    /**
     * Along with createBiometricRepository, it is one of two factories that also receive the shared
     * session key store from getStorage.
     */
    fun createQrAuthRepository(): StreamSource {
        return QrAuthRepository(
            exchangeApi = ApiServiceLocator.authApiLite,
            configsModelRepository = getConfigsModelRepository(),
            authPreferenceRepository = getAuthPreferences(),
            sessionRepository = getStorage(),
            deviceRepository = RepositoryProvider.getDeviceRepository(),
            errorCodeRepository = getErrorCodeRepository()
        )
    }

    fun getConfigsModelRepository(): ConfigsModelRepository {
        return configsLazy.value
    }

    /**
     * Depends on getAuthPreferences, so the first config lookup also creates the preference
     * repository.
     */
    private val configsLazy = lazy {
        ConfigsModelRepositoryImpl(
            authPreferenceRepository = getAuthPreferences()
        )
    }

    fun getAnalyticsTracker(): AnalyticsTracker {
        return analyticsTrackerLazy.value
    }

    private val analyticsTrackerLazy = lazy {
        AnalyticsTrackerImpl(
            authPreferenceRepository = getAuthPreferences()
        )
    }

    fun getStorage(): SessionRepository {
        return storageLazy.value
    }

    /**
     * Backed by the session preferences, which are a separate store from the config preferences
     * behind the auth preference repository.
     */
    private val storageLazy = lazy {
        AuthKeyStore(
            sessionPrefs = SdkComponents.sessionPrefs
        )
    }

    fun createAccountManagerWrapper(): AccountManagerRepository {
        val resourceProvider = DeviceRepositoryProvider.getResourceProvider()
        // AccountManager.get needs a Context, which is taken from the device resource provider.
        val accountManager = AccountManager.get(DeviceRepositoryProvider.getResourceProvider().getContext())
        return AccountManagerRepository(
            context = resourceProvider,
            accountManager = accountManager
        )
    }

    fun createBiometricRepository(): FlowRepository {
        return BiometricRepositoryImpl(
            authApi = ApiServiceLocator.authApi,
            authPreferenceRepository = getAuthPreferences(),
            sessionRepository = getStorage(),
            configsModelRepository = getConfigsModelRepository(),
            deviceRepository = RepositoryProvider.getDeviceRepository(),
            errorCodeRepository = getErrorCodeRepository()
        )
    }

    fun getErrorCodeRepository(): ErrorCodeRepository {
        return errorCodeLazy.value
    }

    /**
     * A single instance shared by every repository built here, so all of them map errors through
     * the same object.
     */
    private val errorCodeLazy = lazy {
        ErrorCodeRepositoryImpl(authPreferenceRepository = getAuthPreferences())
    }

    /**
     * A new instance on each call, wrapping the core object from SdkComponents.
     */
    fun createProfileParser(): ProfileParser {
        return ProfileRepositoryImpl(SdkComponents.core)
    }

    fun getFileRepository(): CoroutineApiClient {
        return fileRepositoryLazy.value
    }

    private val fileRepositoryLazy = lazy {
        FileRepositoryImpl(
            contextDataProvider = DeviceRepositoryProvider.getResourceProvider(),
            cryptography = CryptoHelperProvider.getCryptoHelper()
        )
    }
}
