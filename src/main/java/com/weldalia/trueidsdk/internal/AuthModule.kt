/*
 * Builds the authentication components from the service locator and the component factory. Most
 * functions create a new instance on every call, so callers share no state through them. The JWT
 * validator, refresh token manager and access token provider are the exception: each sits in a
 * lazy holder, is built once on first access and is then reused. These three depend on each other,
 * so touching the access token provider first also builds the JWT validator and the refresh token
 * manager.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCaseImpl

internal object AuthModule {

    /**
     * Builds a new time provider on each call, so the refresh token manager and access token
     * provider holders each get their own instance.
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
    private fun createClearAccountUseCase(): VoidCallback {
        return ClearAccountUseCase(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    private fun createRefreshTokenErrorParser(): TokenRefresher {
        return RefreshTokenErrorParser()
    }

    /**
     * Each call builds a new LogoutUseCase and, through createClearAccountUseCase, a new
     * clear-account use case, so the two lazy holders below do not share one.
     */
    private fun createLogoutUseCase(): LoadingNotifier {
        return LogoutUseCase(
            ServiceLocator.getStorage(),
            ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
            ComponentFactory.INSTANCE.createChannelEventSource(),
            createClearAccountUseCase(),
        )
    }

    /**
     * Built on the first getJwtValidator call. Kotlin's default lazy is synchronized, so even
     * concurrent first calls produce a single JwtValidator, which every later call returns.
     */
    private val jwtValidatorLazy = lazy {
        JwtValidator(
            ServiceLocator.getStorage(),
            ServiceLocator.getConfigsModelRepository(),
            ServiceLocator.createConfigAuthorizationRepository(),
            ServiceLocator.getAuthPreferences(),
        )
    }

    /**
     * Built once, on the first getRefreshTokenManager call. Its initializer calls getJwtValidator,
     * so the JWT validator is created first if it does not exist yet. The arguments are positional and must
     * match the RefreshTokenManager constructor order.
     */
    private val refreshTokenManagerLazy = lazy {
        RefreshTokenManager(
            ServiceLocator.getTokenExchangeRepository(),
            ServiceLocator.getStorage(),
            createNetworkTimeProvider(),
            getJwtValidator(),
            createRefreshTokenErrorParser(),
            ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
            ComponentFactory.INSTANCE.createRefreshTokenTracker(),
            createSessionSaver(),
            createLogoutUseCase(),
        )
    }

    /**
     * Built once, on the first getAccessTokenProvider call. It shares the cached JWT validator and
     * refresh token manager, while the time provider, logout use case and error parser passed here
     * are new objects.
     */
    private val accessTokenProviderLazy = lazy {
        AccessTokenProvider(
            ServiceLocator.getStorage(),
            createNetworkTimeProvider(),
            getJwtValidator(),
            getRefreshTokenManager(),
            createLogoutUseCase(),
            createRefreshTokenErrorParser(),
        )
    }

    fun getJwtValidator(): JwtValidatorContract {
        return jwtValidatorLazy.value
    }

    fun createPkceGenerator(): AuthModelProvider {
        return PkceGenerator()
    }

    fun createDeleteLocalSilentTokenUseCase(): TagFlowSource {
        return AccountManagerRepositoryImpl(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createAccountKeySource(): FlowSource {
        return AccountKeyFlowSource(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createSessionSaver(): ProgressNotifier {
        return SessionSaverImpl(
            ServiceLocator.createProfileParser(),
            ServiceLocator.getStorage(),
        )
    }

    fun createSetLocalSilentTokenUseCase(): CredentialFlowSource {
        return SaveAccountParamUseCase(
            ServiceLocator.createAccountManagerWrapper(),
        )
    }

    fun createExchangeTokenFlow(): FlowFactory {
        return ExchangeTokenFlowFactory(
            exchangeTokenRepository = ServiceLocator.getTokenExchangeRepository()
        )
    }

    /**
     * Hands the locator's token exchange repository to the authorizer as its exchange token query
     * source. The authorizer then builds one token flow per login code.
     */
    fun createExchangeTokenAuthorizer(): QueryFlowFactory {
        return ExchangeTokenAuthorizer(
            exchangeTokenRepository = ServiceLocator.getTokenExchangeRepository(),
        )
    }

    fun createUpdatePayloadUseCase(): UpdatePayloadUseCase {
        return UpdatePayloadUseCaseImpl(
            ServiceLocator.getStorage(),
            ServiceLocator.createProfileParser(),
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
    fun createGenerateQueryLoginUseCase(): GenerateQueryLoginUseCase {
        return WebSignInUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createGenerateQueryMappingUseCase(): GenerateQueryMappingUseCase {
        return AuthHeadersProvider(
            ServiceLocator.getConfigsModelRepository(),
            ServiceLocator.getStorage(),
            ServiceLocator.getAuthPreferences(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createGenerateQueryRecoveryUseCase(): WebViewRequestFactory {
        return RecoveryUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createGenerateQueryRegisterUseCase(): GenerateQueryRegisterUseCase {
        return WebSignUpUrlProvider(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
            RepositoryProvider.getDeviceRepository()
        )
    }

    fun createSettingsProvider(): SettingsProvider {
        return AuthSettingsProvider(ServiceLocator.getAuthPreferences())
    }

    fun createGetProfileJsonUseCase(): GetProfileJsonUseCase {
        return ProfileFlowUseCase(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.createUserInfoRepository()
        )
    }

    fun createGetProfileUseCase(): GetProfileUseCase {
        return GetProfileUseCaseImpl(
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.createUserInfoRepository(),
            ServiceLocator.getStorage(),
        )
    }

    fun createGetSilentTokenUseCase(): FlowProvider {
        return SilentTokenUseCaseImpl(ServiceLocator.createBiometricRepository())
    }

    fun createInternetConnectionUseCase(): SuspendAwaiter {
        return InternetConnectionUseCase()
    }

    fun createLoadConfigAuthorizationUseCase(): ExecutableFlow {
        return ExecutableFlowImpl(
            ServiceLocator.createConfigAuthorizationRepository(),
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getConfigsModelRepository(),
        )
    }

    fun createLoadErrorCodeUseCase(): FlowExecutor {
        return FlowExecutorImpl(
            ServiceLocator.createConfigAuthorizationRepository(),
            ServiceLocator.getErrorCodeRepository(),
        )
    }

    /**
     * The config authorization repository from the locator fills the authorization state source
     * and the locator's analytics tracker fills the tracker. Each collected state value is
     * therefore also sent through that tracker.
     */
    fun createAuthCodeAnalyticsUseCase(): FlowRunner {
        return AuthCodeAnalyticsUseCase(
            ServiceLocator.createConfigAuthorizationRepository(),
            ServiceLocator.getAnalyticsTracker()
        )
    }

    fun createFetchJwkUseCase(): JwkFetcher {
        return FetchJwkUseCase(
            ServiceLocator.createConfigAuthorizationRepository(),
            ServiceLocator.getConfigsModelRepository(),
        )
    }

    fun createLogoutFlowUseCase(): LogoutFlowUseCase {
        return LogoutUseCaseImpl(
            ServiceLocator.createRevokeSessionRepository(),
        )
    }

    fun createQrLoginUseCase(): FlowLookup {
        return FlowLookupImpl(ServiceLocator.createQrAuthRepository())
    }

    /**
     * Returns the cached RefreshTokenManager, building it on the first call and building the JWT
     * validator as well if needed.
     */
    fun getRefreshTokenManager(): FlowLoader {
        return refreshTokenManagerLazy.value
    }

    fun createRevokeSilentTokenUseCase(): FlowSupplier {
        return SilentTokenFlowSource(
            ServiceLocator.createBiometricRepository()
        )
    }

    /**
     * Returns the cached AccessTokenProvider; the first call may also build the refresh token manager
     * and the JWT validator.
     */
    fun getAccessTokenProvider(): StateFlowProvider {
        return accessTokenProviderLazy.value
    }

    fun createSerializeBiometricTokenUseCase(): KeyedFlowSource {
        return BiometricTokenMapper()
    }

    fun createClientConfigLoader(): Task {
        return ClientConfigLoader(
            DeviceRepositoryProvider.getResourceProvider(),
            ServiceLocator.getAuthPreferences(),
            ServiceLocator.getStorage(),
        )
    }
}
