package com.weldalia.trueidsdk.internal;

public final class ViewModelModule {

    public static final ViewModelModule INSTANCE = new ViewModelModule();

    public AuthWebViewModel createAuthWebViewModel() {
        return new AuthWebViewModel(
                AuthModule.INSTANCE.createAuthTokenStore(),
                ComponentFactory.INSTANCE.createAuthRepository(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createLoginRepository(),
                AuthModule.INSTANCE.createSessionRepository(),
                AuthModule.INSTANCE.createRefreshRepository(),
                AuthModule.INSTANCE.createExchangeTokenFlow(),
                AuthModule.INSTANCE.createExchangeTokenAuthorizer(),
                AuthModule.INSTANCE.createTokenSyncRepository(),
                AuthModule.INSTANCE.createLocalStore(),
                ComponentFactory.INSTANCE.createUserChannel(),
                AuthModule.INSTANCE.createGetProfileUseCase(),
                AuthModule.INSTANCE.createSessionStore(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    public QrLoginViewModel createQrLoginViewModel() {
        return new QrLoginViewModel(
                ServiceLocator.INSTANCE.getAuthPreferences(),
                ComponentFactory.INSTANCE.createAuthRepository(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createBiometricProvider(),
                RepositoryProvider.INSTANCE.getDispatcherProvider(),
                ServiceLocator.INSTANCE.getConfigsModelRepository()
        );
    }

    public MappingWebViewModel createMappingWebViewModel() {
        return new MappingWebViewModel(
                AuthModule.INSTANCE.createAuthTokenStore(),
                ComponentFactory.INSTANCE.createAuthRepository(),
                ComponentFactory.INSTANCE.createTracker(),
                AuthModule.INSTANCE.createLogoutRepository(),
                AuthModule.INSTANCE.getTokenSyncLazy(),
                AuthModule.INSTANCE.createLocalStore(),
                ServiceLocator.INSTANCE.getStorage(),
                ComponentFactory.INSTANCE.createUserChannel(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    public AuthSessionViewModel createAuthSessionViewModel() {
        return new AuthSessionViewModel(
                ComponentFactory.INSTANCE.createAuthRepository(),
                AuthModule.INSTANCE.createProfileRepository(),
                AuthModule.INSTANCE.createGetProfileUseCase(),
                AuthModule.INSTANCE.createGetProfileJsonUseCase(),
                AuthModule.INSTANCE.createLogoutFlowUseCase(),
                AuthModule.INSTANCE.getTokenSyncLazy(),
                AuthModule.INSTANCE.createBiometricProvider(),
                ServiceLocator.INSTANCE.getStorage(),
                AuthModule.INSTANCE.getProfileSyncLazy(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    public AuthConfigManager createAuthConfigManager() {
        return new AuthConfigManager(
                ServiceLocator.INSTANCE.getAuthPreferences(),
                AuthModule.INSTANCE.createAnalyticsRepository(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    public BiometricKeyMigrator createBiometricKeyMigrator() {
        return new BiometricKeyMigrator(
                AuthModule.INSTANCE.createPrivateKeyUseCase(),
                AuthModule.INSTANCE.createSilentTokenRepository(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }

    public BiometricTokenManager createBiometricTokenManager() {
        return new BiometricTokenManager(
                AuthModule.INSTANCE.createPrivateKeyUseCase(),
                AuthModule.INSTANCE.createSecureStorage(),
                AuthModule.INSTANCE.createSilentTokenUseCase(),
                AuthModule.INSTANCE.createAccountKeySource(),
                AuthModule.INSTANCE.createDeviceSource(),
                AuthModule.INSTANCE.createSilentTokenRepository(),
                AuthModule.INSTANCE.createLogger(),
                RepositoryProvider.INSTANCE.getDispatcherProvider()
        );
    }
}
