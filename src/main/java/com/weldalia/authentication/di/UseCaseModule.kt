/*
 * Builds the authentication module's domain use cases, each one on demand, by wiring them to
 * repositories and helpers fetched from RepositoryModule, CoreModule, CommonCoreModule,
 * DataEncryptionModule and UtilsModule. Every getter calls a constructor, so each call returns a
 * new use case instance, and nothing is cached here. Whether the injected collaborators are shared
 * depends on the module that supplies them. One factory composes others:
 * getLoadConfigAuthorizationUseCase calls getSaveConfigsUseCase and getWriteEncryptedDataUseCase,
 * so changing those two also changes what config loading receives. Several factories pass
 * arguments by position, so their order must track the implementation constructors.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.domain.usecase.Auth0UseCase
import com.weldalia.authentication.domain.usecase.Auth0UseCaseImpl
import com.weldalia.authentication.domain.usecase.CheckRefreshTokenErrorUseCase
import com.weldalia.authentication.domain.usecase.CheckRefreshTokenErrorUseCaseImpl
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCase
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCaseImpl
import com.weldalia.authentication.domain.usecase.DeleteLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.DeleteLocalSilentTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.DeleteSilentLoginAccountUseCase
import com.weldalia.authentication.domain.usecase.DeleteSilentLoginAccountUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCase
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCaseImpl
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCase
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCaseImpl
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryMappingUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryMappingUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCaseImpl
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.GetLocalSilentTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCase
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetProfileUseCase
import com.weldalia.authentication.domain.usecase.GetProfileUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.GetSilentTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.GetSubscribersUseCase
import com.weldalia.authentication.domain.usecase.GetSubscribersUseCaseImpl
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCase
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadConfigAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadConfigAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadErrorCodeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadErrorCodeAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LoadGoogleAnalyticsAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.LoadGoogleAnalyticsAuthorizationUseCaseImpl
import com.weldalia.authentication.domain.usecase.LogoutUseCase
import com.weldalia.authentication.domain.usecase.LogoutUseCaseImpl
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCaseImpl
import com.weldalia.authentication.domain.usecase.ReadDefaultFileUseCase
import com.weldalia.authentication.domain.usecase.ReadDefaultFileUseCaseImpl
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCase
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.RevokeSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.RevokeSilentTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveAnalyticsUseCase
import com.weldalia.authentication.domain.usecase.SaveAnalyticsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveConfigsUseCase
import com.weldalia.authentication.domain.usecase.SaveConfigsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCaseImpl
import com.weldalia.authentication.domain.usecase.SerializeBiometricTokenUseCase
import com.weldalia.authentication.domain.usecase.SerializeBiometricTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.SetDefaultConfigsUseCase
import com.weldalia.authentication.domain.usecase.SetDefaultConfigsUseCaseImpl
import com.weldalia.authentication.domain.usecase.SetLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.SetLocalSilentTokenUseCaseImpl
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCase
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCaseImpl
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCase
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCaseImpl
import com.weldalia.authentication.domain.usecase.WriteEncryptedDataUseCase
import com.weldalia.authentication.domain.usecase.WriteEncryptedDataUseCaseImpl
import com.weldalia.authentication.internal.core.di.CommonCoreModule
import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.dataencryption.di.DataEncryptionModule

/**
 * A stateless service locator: it holds no fields, so getters can be called in any order and any
 * number of times.
 */
internal object UseCaseModule {

    /**
     * Takes no collaborators, so it depends on nothing from the other modules.
     */
    fun getAuth0UseCase(): Auth0UseCase = Auth0UseCaseImpl()

    /**
     * Named arguments pair the platform context provider with the network time repository; a
     * reordering of the constructor parameters does not affect this call.
     */
    fun getCurrentLocalTimeUseCase(): CurrentLocalTimeUseCase = CurrentLocalTimeUseCaseImpl(
        contextDataProvider = CoreModule.getContextDataProvider(),
        networkTimeProtocolRepository = RepositoryModule.getNetworkTimeProtocolRepository()
    )

    /**
     * This and the next three factories all wrap the account manager repository, each time fetched
     * anew from RepositoryModule.
     */
    fun getDeleteSilentLoginAccountUseCase(): DeleteSilentLoginAccountUseCase {
        return DeleteSilentLoginAccountUseCaseImpl(RepositoryModule.getAccountManagerRepository())
    }

    fun getDeleteLocalSilentTokenUseCase(): DeleteLocalSilentTokenUseCase {
        return DeleteLocalSilentTokenUseCaseImpl(RepositoryModule.getAccountManagerRepository())
    }

    fun getGetLocalSilentTokenUseCase(): GetLocalSilentTokenUseCase {
        return GetLocalSilentTokenUseCaseImpl(RepositoryModule.getAccountManagerRepository())
    }

    fun getSetLocalSilentTokenUseCase(): SetLocalSilentTokenUseCase {
        return SetLocalSilentTokenUseCaseImpl(RepositoryModule.getAccountManagerRepository())
    }

    /**
     * The exchange token repository also backs getExchangeLoginCodeUseCase and
     * getRefreshAccessTokenUseCase.
     */
    fun getExchangeAuthorizationUseCase(): ExchangeAuthorizationUseCase {
        return ExchangeAuthorizationUseCaseImpl(RepositoryModule.getExchangeTokenRepository())
    }

    fun getExchangeLoginCodeUseCase(): ExchangeLoginCodeUseCase {
        return ExchangeLoginCodeUseCaseImpl(RepositoryModule.getExchangeTokenRepository())
    }

    /**
     * Positional: the session repository comes before the payload repository, and swapping them
     * only compiles if both share a type.
     */
    fun getExtractPayloadUseCase(): ExtractPayloadUseCase {
        return ExtractPayloadUseCaseImpl(
            RepositoryModule.getSessionRepository(),
            RepositoryModule.getExtractPayloadRepository()
        )
    }

    /**
     * Uses the same three collaborators, in the same order, as the register and recovery query
     * factories below.
     */
    fun getGenerateQueryLoginUseCase(): GenerateQueryLoginUseCase {
        return GenerateQueryLoginUseCaseImpl(
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getConfigsModelRepository(),
            CommonCoreModule.getDeviceRepository()
        )
    }

    /**
     * The repositories are collected into locals and then passed in a different order from the
     * sibling query factories, with configs first and the preference repository third, so this
     * order must match this constructor, not theirs.
     */
    fun getGenerateQueryMappingUseCase(): GenerateQueryMappingUseCase {
        val authPreferenceRepository = RepositoryModule.getAuthPreferenceRepository()
        val configsModelRepository = RepositoryModule.getConfigsModelRepository()
        val sessionRepository = RepositoryModule.getSessionRepository()
        val deviceRepository = CommonCoreModule.getDeviceRepository()
        return GenerateQueryMappingUseCaseImpl(
            configsModelRepository,
            sessionRepository,
            authPreferenceRepository,
            deviceRepository
        )
    }

    fun getGenerateQueryRegisterUseCase(): GenerateQueryRegisterUseCase {
        return GenerateQueryRegisterUseCaseImpl(
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getConfigsModelRepository(),
            CommonCoreModule.getDeviceRepository()
        )
    }

    fun getGenerateQueryRecoveryUseCase(): GenerateQueryRecoveryUseCase {
        return GenerateQueryRecoveryUseCaseImpl(
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getConfigsModelRepository(),
            CommonCoreModule.getDeviceRepository()
        )
    }

    /**
     * Differs from getGetProfileJsonUseCase only by also receiving the session repository.
     */
    fun getGetProfileUseCase(): GetProfileUseCase {
        return GetProfileUseCaseImpl(
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getProfileRepository(),
            RepositoryModule.getSessionRepository()
        )
    }

    fun getGetProfileJsonUseCase(): GetProfileJsonUseCase {
        return GetProfileJsonUseCaseImpl(
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getProfileRepository()
        )
    }

    /**
     * Built with no collaborators, so any checking it does relies solely on its arguments.
     */
    fun getCheckRefreshTokenErrorUseCase(): CheckRefreshTokenErrorUseCase {
        return CheckRefreshTokenErrorUseCaseImpl()
    }

    /**
     * Has no injected dependencies.
     */
    fun getInternetConnectionUseCase(): InternetConnectionUseCase {
        return InternetConnectionUseCaseImpl()
    }

    /**
     * Composes two other use cases by calling this object's own factories, so each call also
     * creates new SaveConfigs and WriteEncryptedData instances. The cryptography helper is fetched
     * here for `encrypt` and again inside getWriteEncryptedDataUseCase.
     */
    fun getLoadConfigAuthorizationUseCase(): LoadConfigAuthorizationUseCase {
        return LoadConfigAuthorizationUseCaseImpl(
            configAuthorizationRepository = RepositoryModule.getConfigAuthorizationRepository(),
            authPreferenceRepository = RepositoryModule.getAuthPreferenceRepository(),
            saveConfigsUseCase = getSaveConfigsUseCase(),
            writeEncryptedDataUseCase = getWriteEncryptedDataUseCase(),
            encrypt = DataEncryptionModule.getCryptography()
        )
    }

    /**
     * Shares the config authorization repository source with getLoadConfigAuthorizationUseCase and
     * the next factory.
     */
    fun getLoadErrorCodeAuthorizationUseCase(): LoadErrorCodeAuthorizationUseCase {
        return LoadErrorCodeAuthorizationUseCaseImpl(RepositoryModule.getConfigAuthorizationRepository())
    }

    fun getLoadGoogleAnalyticsAuthorizationUseCase(): LoadGoogleAnalyticsAuthorizationUseCase {
        return LoadGoogleAnalyticsAuthorizationUseCaseImpl(RepositoryModule.getConfigAuthorizationRepository())
    }

    /**
     * Depends only on the logout repository.
     */
    fun getLogoutUseCase(): LogoutUseCase {
        return LogoutUseCaseImpl(RepositoryModule.getLogoutRepository())
    }

    /**
     * Depends only on the QR login repository.
     */
    fun getQrLoginUseCase(): QrLoginUseCase {
        return QrLoginUseCaseImpl(RepositoryModule.getQrLoginRepository())
    }

    /**
     * Mirrors getWriteEncryptedDataUseCase: the same context provider and file security helper,
     * but without the cryptography helper.
     */
    fun getReadDefaultFileUseCase(): ReadDefaultFileUseCase {
        return ReadDefaultFileUseCaseImpl(
            contextDataProvider = CoreModule.getContextDataProvider(),
            fileSecurity = DataEncryptionModule.getFileSecurity()
        )
    }

    /**
     * Uses the same exchange token repository getter as the authorization and login code
     * exchanges.
     */
    fun getRefreshAccessTokenUseCase(): RefreshAccessTokenUseCase {
        return RefreshAccessTokenUseCaseImpl(RepositoryModule.getExchangeTokenRepository())
    }

    fun getSaveAnalyticsUseCase(): SaveAnalyticsUseCase {
        return SaveAnalyticsUseCaseImpl(RepositoryModule.getAnalyticsModelRepository())
    }

    /**
     * Also called from getLoadConfigAuthorizationUseCase, so a change here affects that use case
     * too.
     */
    fun getSaveConfigsUseCase(): SaveConfigsUseCase {
        return SaveConfigsUseCaseImpl(RepositoryModule.getConfigsModelRepository())
    }

    /**
     * Positional: the file helper comes first, then the preference, payload and session
     * repositories.
     */
    fun getSaveProfileUseCase(): SaveProfileUseCase {
        return SaveProfileUseCaseImpl(
            UtilsModule.getFileExternal(),
            RepositoryModule.getAuthPreferenceRepository(),
            RepositoryModule.getExtractPayloadRepository(),
            RepositoryModule.getSessionRepository()
        )
    }

    /**
     * Receives the context provider together with the preference and device repositories.
     */
    fun getSetDefaultConfigsUseCase(): SetDefaultConfigsUseCase {
        return SetDefaultConfigsUseCaseImpl(
            CoreModule.getContextDataProvider(),
            RepositoryModule.getAuthPreferenceRepository(),
            CommonCoreModule.getDeviceRepository()
        )
    }

    /**
     * Three of its six collaborators come from UtilsModule, whose lazy properties hand back the
     * same instance on every call, while the preference and session repositories come from
     * RepositoryModule.
     */
    fun getSingleSignOnUseCase(): SingleSignOnUseCase {
        return SingleSignOnUseCaseImpl(
            authUtils = UtilsModule.getAuthUtils(),
            fileExternal = UtilsModule.getFileExternal(),
            contextDataProvider = CoreModule.getContextDataProvider(),
            authPreferenceRepository = RepositoryModule.getAuthPreferenceRepository(),
            sessionRepository = RepositoryModule.getSessionRepository(),
            preferencesTrueID = UtilsModule.getPreferencesTrueID()
        )
    }

    /**
     * Receives the coroutine dispatcher provider alongside the session, configs and preference
     * repositories, passed positionally in that order.
     */
    fun getValidateJwtUseCase(): ValidateJwtUseCase {
        return ValidateJwtUseCaseImpl(
            RepositoryModule.getSessionRepository(),
            RepositoryModule.getConfigsModelRepository(),
            CommonCoreModule.getCoroutineDispatcherProvider(),
            RepositoryModule.getAuthPreferenceRepository()
        )
    }

    /**
     * Named arguments wire the context provider, the file security helper and the cryptography
     * helper.
     */
    fun getWriteEncryptedDataUseCase(): WriteEncryptedDataUseCase {
        return WriteEncryptedDataUseCaseImpl(
            contextDataProvider = CoreModule.getContextDataProvider(),
            fileSecurity = DataEncryptionModule.getFileSecurity(),
            encrypt = DataEncryptionModule.getCryptography()
        )
    }

    /**
     * Depends only on the preference repository.
     */
    fun getGeneratePrivateKeyUseCase(): GeneratePrivateKeyUseCase {
        return GeneratePrivateKeyUseCaseImpl(RepositoryModule.getAuthPreferenceRepository())
    }

    /**
     * Shares the silent token repository getter with getRevokeSilentTokenUseCase.
     */
    fun getGetSilentTokenUseCase(): GetSilentTokenUseCase {
        return GetSilentTokenUseCaseImpl(RepositoryModule.getSilentTokenRepository())
    }

    fun getRevokeSilentTokenUseCase(): RevokeSilentTokenUseCase {
        return RevokeSilentTokenUseCaseImpl(RepositoryModule.getSilentTokenRepository())
    }

    /**
     * Built with no collaborators.
     */
    fun getSerializeBiometricTokenUseCase(): SerializeBiometricTokenUseCase {
        return SerializeBiometricTokenUseCaseImpl()
    }

    /**
     * Depends only on the subscriber repository.
     */
    fun getGetSubscribersUseCase(): GetSubscribersUseCase {
        return GetSubscribersUseCaseImpl(RepositoryModule.getSubscriberRepository())
    }
}
