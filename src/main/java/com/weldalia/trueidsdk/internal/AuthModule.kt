/*
 * Builds the authentication components from the service locator and the component factory. Most
 * functions create a new instance on every call, so callers share no state through them. The key
 * store, token sync and profile sync objects are the exception: each sits in a lazy holder, is
 * built once on first access and is then reused. These three depend on each other, so touching the
 * profile sync holder first also builds the key store and the token sync instance.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCaseImpl

internal object AuthModule {

    /**
     * Builds a new time provider on each call, so the token sync and profile sync holders each get
     * their own instance.
     */
    private fun createNetworkTimeProvider(): LongProvider {
        return NetworkTimeOffsetProvider(
            DeviceRepositoryProvider.getResourceProvider(),
            ServiceLocator.createNtpTimeSource(),
        )
    }

    /**
     * Returns a ClearAccountUseCase bound to a new account manager wrapper. In this object it is
     * only used as the last argument of the logout use case built below.
     */
    private fun createDeviceInfoProvider(): VoidCallback {
        return ClearAccountUseCase(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    private fun createContextDataProvider(): TokenRefresher {
        return RefreshTokenErrorParser()
    }

    /**
     * Each call builds a new LogoutUseCase and, through createDeviceInfoProvider, a new
     * clear-account use case, so the two lazy holders below do not share one.
     */
    private fun createTokenSyncService(): LoadingNotifier {
        return LogoutUseCase(
            ServiceLocator.getStorage(),
            ComponentFactory.INSTANCE.createAuthRepository(),
            ComponentFactory.INSTANCE.createScreenHandler(),
            createDeviceInfoProvider(),
        )
    }

    /**
     * Built on the first getKeyStore call. Kotlin's default lazy is synchronized, so even
     * concurrent first calls produce a single JwtValidator, which every later call returns.
     */
    private val keyStoreLazy = lazy {
        JwtValidator(
            ServiceLocator.getStorage(),
            ServiceLocator.getConfigsModelRepository(),
            ServiceLocator.createTokenRefresher(),
            ServiceLocator.getAuthPreferences(),
        )
    }

    /**
     * Built once, on the first getTokenSyncLazy call. Its initializer calls getKeyStore, so the
     * key store is created first if it does not exist yet. The arguments are positional and must
     * match the RefreshTokenManager constructor order.
     */
    private val tokenSyncLazy = lazy {
        RefreshTokenManager(
            ServiceLocator.getUserProfileRepository(),
            ServiceLocator.getStorage(),
            createNetworkTimeProvider(),
            getKeyStore(),
            createContextDataProvider(),
            ComponentFactory.INSTANCE.createAuthRepository(),
            ComponentFactory.INSTANCE.createTokenRepository(),
            createTokenSyncRepository(),
            createTokenSyncService(),
        )
    }

    /**
     * Built once, on the first getProfileSyncLazy call. It shares the cached key store and token
     * sync instances, while the time provider, logout service and error parser passed here are new
     * objects.
     */
    private val profileSyncLazy = lazy {
        AccessTokenProvider(
            ServiceLocator.getStorage(),
            createNetworkTimeProvider(),
            getKeyStore(),
            getTokenSyncLazy(),
            createTokenSyncService(),
            createContextDataProvider(),
        )
    }

    fun getKeyStore(): JwtValidatorContract {
        return keyStoreLazy.value
    }

    fun createAuthTokenStore(): AuthModelProvider {
        return PkceGenerator()
    }

    fun createSilentTokenRepository(): TagFlowSource {
        return AccountManagerRepositoryImpl(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createAccountKeySource(): FlowSource {
        return AccountKeyFlowSource(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createTokenSyncRepository(): ProgressNotifier {
        return SessionSaverImpl(
            ServiceLocator.createSubscriptionCache(),
            ServiceLocator.getStorage(),
        )
    }

    fun createDeviceSource(): CredentialFlowSource {
        return SaveAccountParamUseCase(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createExchangeTokenFlow(): FlowFactory {
        return ExchangeTokenFlowFactory(
            exchangeTokenRepository = ServiceLocator.getUserProfileRepository()
        )
    }

    /**
     * Hands the locator's user profile repository to the authorizer as its exchange token query
     * source. The authorizer then builds one token flow per login code.
     */
    fun createExchangeTokenAuthorizer(): QueryFlowFactory {
        return ExchangeTokenAuthorizer(
            exchangeTokenRepository = ServiceLocator.getUserProfileRepository(),
        )
    }

    fun createProfileRepository(): UpdatePayloadUseCase {
        return UpdatePayloadUseCaseImpl(
            ServiceLocator.getStorage(),
            ServiceLocator.createSubscriptionCache(),
        )
    }

    fun createPrivateKeyUseCase(): GeneratePrivateKeyUseCase {
        return GeneratePrivateKeyUseCaseImpl(
            ServiceLocator.getAuthPreferences(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    /**
     * The sign-in, recovery and sign-up URL providers take the same three dependencies in the same
     * order, while the header provider below also receives storage.
     */
    fun createLoginRepository(): GenerateQueryLoginUseCase {
        return WebSignInUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createLogoutRepository(): GenerateQueryMappingUseCase {
        return AuthHeadersProvider(
            ServiceLocator.getConfigsModelRepository(),
            ServiceLocator.getStorage(),
            ServiceLocator.getAuthPreferences(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createRefreshRepository(): WebViewRequestFactory {
        return RecoveryUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createSessionRepository(): GenerateQueryRegisterUseCase {
        return WebSignUpUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createSessionStore(): SettingsProvider {
        return AuthSettingsProvider(ServiceLocator.getAuthPreferences())
    }

    fun createGetProfileJsonUseCase(): GetProfileJsonUseCase {
        return ProfileFlowUseCase(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.createOrderService()
        )
    }

    fun createGetProfileUseCase(): GetProfileUseCase {
        return GetProfileUseCaseImpl(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.createOrderService(),
            ServiceLocator.getStorage(),
        )
    }

    fun createSecureStorage(): FlowProvider {
        return SilentTokenUseCaseImpl(ServiceLocator.createSessionRepository())
    }

    fun createLocalStore(): SuspendAwaiter {
        return InternetConnectionUseCase()
    }

    fun createAnalyticsRepository(): ExecutableFlow {
        return ExecutableFlowImpl(
            ServiceLocator.createTokenRefresher(),
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
        )
    }

    fun createAnalyticsSender(): FlowExecutor {
        return FlowExecutorImpl(
            ServiceLocator.createTokenRefresher(),
            ServiceLocator.getErrorCodeRepository(),
        )
    }

    /**
     * The token refresher from the locator fills the authorization state source and the API client
     * fills the analytics tracker. Each collected state value is therefore also sent through that
     * client.
     */
    fun createAuthCodeAnalyticsUseCase(): FlowRunner {
        return AuthCodeAnalyticsUseCase(
            ServiceLocator.createTokenRefresher(),
            ServiceLocator.getApiClient()
        )
    }

    fun createFetchJwkUseCase(): JwkFetcher {
        return FetchJwkUseCase(
            ServiceLocator.createTokenRefresher(),
            ServiceLocator.getConfigsModelRepository(),
        )
    }

    fun createLogoutFlowUseCase(): LogoutFlowUseCase {
        return LogoutUseCaseImpl(
            ServiceLocator.createTransactionRepository(),
        )
    }

    fun createBiometricProvider(): FlowLookup {
        return FlowLookupImpl(ServiceLocator.createSyncManager())
    }

    /**
     * Returns the cached RefreshTokenManager, building it on the first call and building the key
     * store as well if needed.
     */
    fun getTokenSyncLazy(): FlowLoader {
        return tokenSyncLazy.value
    }

    fun createSilentTokenUseCase(): FlowSupplier {
        return SilentTokenFlowSource(
            ServiceLocator.createSessionRepository()
        )
    }

    /**
     * Returns the cached AccessTokenProvider; the first call may also build the token sync manager
     * and the key store.
     */
    fun getProfileSyncLazy(): StateFlowProvider {
        return profileSyncLazy.value
    }

    fun createLogger(): KeyedFlowSource {
        return BiometricTokenMapper()
    }

    fun createKeyMigrationRepository(): Task {
        return ClientConfigLoader(
            DeviceRepositoryProvider.getResourceProvider(),
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getStorage(),
        )
    }
}
