/*
 * Builds view models and managers by hand, taking each constructor argument from the singleton
 * holders AuthModule, ComponentFactory, ServiceLocator and RepositoryProvider. Every factory
 * method constructs a new object on each call. Whether the parts it receives are new or shared is
 * decided inside those holders, not here. Java passes the arguments by position, so each list must
 * follow its constructor's parameter order exactly.
 */
package com.weldalia.trueidsdk.internal;

public final class ViewModelModule {

    /**
     * The one shared instance; the class keeps no other state, so calls need no particular order.
     */
    public static final ViewModelModule INSTANCE = new ViewModelModule();

    /**
     * Fourteen arguments: the PKCE generator first, then the analytics handler and tracker. After
     * those come the three query builders for login, register and recovery, then the token
     * exchange pair. The list ends with the dispatcher provider, as every factory here does.
     */
    public AuthWebViewModel createAuthWebViewModel() {
        return new AuthWebViewModel(
                AuthModule.INSTANCE.createPkceGenerator(),
                ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createGenerateQueryLoginUseCase(),
                AuthModule.INSTANCE.createGenerateQueryRegisterUseCase(),
                AuthModule.INSTANCE.createGenerateQueryRecoveryUseCase(),
                AuthModule.INSTANCE.createExchangeTokenFlow(),
                AuthModule.INSTANCE.createExchangeTokenAuthorizer(),
                AuthModule.INSTANCE.createSessionSaver(),
                AuthModule.INSTANCE.createInternetConnectionUseCase(),
                ComponentFactory.INSTANCE.createAnalyticsEventQueue(),
                AuthModule.INSTANCE.createGetProfileUseCase(),
                AuthModule.INSTANCE.createSettingsProvider(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    /**
     * Six arguments; the preferences and config repository come from ServiceLocator getters rather
     * than create calls.
     */
    public QrLoginViewModel createQrLoginViewModel() {
        return new QrLoginViewModel(
                ServiceLocator.INSTANCE.getAuthPreferences(),
                ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createQrLoginUseCase(),
                RepositoryProvider.INSTANCE.getDispatcherProvider(),
                ServiceLocator.INSTANCE.getConfigsModelRepository()
        );
    }

    /**
     * The nine arguments fill MappingWebViewModel's parameters by position. The
     * createPkceGenerator value becomes its auth-model provider, which it resolves lazily on first
     * fetch. getRefreshTokenManager serves as its token-refresh loader. getStorage becomes the
     * session store, whose email field supplies the refresh token.
     */
    public MappingWebViewModel createMappingWebViewModel() {
        return new MappingWebViewModel(
                AuthModule.INSTANCE.createPkceGenerator(),
                ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createGenerateQueryMappingUseCase(),
                AuthModule.INSTANCE.getRefreshTokenManager(),
                AuthModule.INSTANCE.createInternetConnectionUseCase(),
                ServiceLocator.INSTANCE.getStorage(),
                ComponentFactory.INSTANCE.createAnalyticsEventQueue(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    /**
     * getRefreshTokenManager and getStorage are the same getters the mapping view model receives,
     * so both read through whatever those getters hand out.
     */
    public AuthSessionViewModel createAuthSessionViewModel() {
        return new AuthSessionViewModel(
                ComponentFactory.INSTANCE.createBroadcastAnalyticEventHandler(),
                AuthModule.INSTANCE.createUpdatePayloadUseCase(),
                AuthModule.INSTANCE.createGetProfileUseCase(),
                AuthModule.INSTANCE.createGetProfileJsonUseCase(),
                AuthModule.INSTANCE.createLogoutFlowUseCase(),
                AuthModule.INSTANCE.getRefreshTokenManager(),
                AuthModule.INSTANCE.createQrLoginUseCase(),
                ServiceLocator.INSTANCE.getStorage(),
                AuthModule.INSTANCE.getAccessTokenProvider(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    /**
     * Three arguments: the preferences, the config-loading use case and the dispatcher provider.
     */
    public AuthConfigManager createAuthConfigManager() {
        return new AuthConfigManager(
                ServiceLocator.INSTANCE.getAuthPreferences(),
                AuthModule.INSTANCE.createLoadConfigAuthorizationUseCase(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    /**
     * Gets only the private-key and delete-local-token use cases, a subset of the token manager's
     * arguments below.
     */
    public BiometricKeyMigrator createBiometricKeyMigrator() {
        return new BiometricKeyMigrator(
                AuthModule.INSTANCE.createPrivateKeyUseCase(),
                AuthModule.INSTANCE.createDeleteLocalSilentTokenUseCase(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    /**
     * Eight arguments covering key access, silent-token get, revoke, set, delete and serialize,
     * plus the dispatchers.
     */
    public BiometricTokenManager createBiometricTokenManager() {
        return new BiometricTokenManager(
                AuthModule.INSTANCE.createPrivateKeyUseCase(),
                AuthModule.INSTANCE.createGetSilentTokenUseCase(),
                AuthModule.INSTANCE.createRevokeSilentTokenUseCase(),
                AuthModule.INSTANCE.createAccountKeySource(),
                AuthModule.INSTANCE.createSetLocalSilentTokenUseCase(),
                AuthModule.INSTANCE.createDeleteLocalSilentTokenUseCase(),
                AuthModule.INSTANCE.createSerializeBiometricTokenUseCase(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }
}
