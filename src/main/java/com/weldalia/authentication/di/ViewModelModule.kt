/*
 * Assembles each presentation ViewModel by calling its constructor with collaborators read from
 * the use-case, repository, broadcast and core modules. Every getter builds a fresh instance on
 * each call, so keeping one instance alive is left to whatever ViewModelProvider invokes it.
 * Arguments are passed positionally, so their order must follow each constructor's parameter
 * order. Swapping two arguments compiles only if their types match, and then nothing flags it.
 * Several collaborators are handed to more than one ViewModel.
 */
package com.weldalia.authentication.di

import com.weldalia.authentication.domain.usecase.DeleteLocalSilentTokenUseCase
import com.weldalia.authentication.domain.usecase.GeneratePrivateKeyUseCase
import com.weldalia.authentication.domain.usecase.GetSubscribersUseCase
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.internal.core.di.CommonCoreModule
import com.weldalia.authentication.presentation.AuthManagerViewModel
import com.weldalia.authentication.presentation.BiometricViewModel
import com.weldalia.authentication.presentation.ConfigurationViewModel
import com.weldalia.authentication.presentation.UserDataViewModel
import com.weldalia.authentication.presentation.identification.MappingWebViewViewModel
import com.weldalia.authentication.presentation.login.AuthWebViewViewModel
import com.weldalia.authentication.presentation.qr.QrLoginActivityViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

/**
 * These opt-in markers propagate, so every caller of this object must also opt in to the preview
 * Flow and experimental coroutine APIs.
 */
@FlowPreview
@ExperimentalCoroutinesApi
object ViewModelModule {

    /**
     * The widest wiring here, with fourteen arguments including the session repository and
     * dispatcher provider; qrLoginUseCase is also handed to QrLoginActivityViewModel.
     */
    fun getAuthManagerViewModel(): AuthManagerViewModel {
        return AuthManagerViewModel(
            UtilsModule.fileExternal,
            BroadcastModule.broadcastAnalyticEventUseCase,
            UseCaseModule.currentLocalTimeUseCase,
            UseCaseModule.extractPayloadUseCase,
            UseCaseModule.getProfileUseCase,
            UseCaseModule.getProfileJsonUseCase,
            UseCaseModule.logoutUseCase,
            UseCaseModule.refreshAccessTokenUseCase,
            UseCaseModule.saveProfileUseCase,
            UseCaseModule.singleSignOnUseCase,
            UseCaseModule.qrLoginUseCase,
            UseCaseModule.validateJwtUseCase,
            RepositoryModule.sessionRepository,
            CommonCoreModule.coroutineDispatcherProvider
        )
    }

    /**
     * Takes twelve arguments but no dispatcher provider; the three query generators go in login,
     * register, recovery order, and getProfileUseCase comes last, after the web view state
     * repository.
     */
    fun getAuthWebViewViewModel(): AuthWebViewViewModel {
        return AuthWebViewViewModel(
            UseCaseModule.auth0UseCase,
            BroadcastModule.broadcastAnalyticEventUseCase,
            BroadcastModule.broadcastAnalyticScreenUseCase,
            UseCaseModule.generateQueryLoginUseCase,
            UseCaseModule.generateQueryRegisterUseCase,
            UseCaseModule.generateQueryRecoveryUseCase,
            UseCaseModule.exchangeAuthorizationUseCase,
            UseCaseModule.exchangeLoginCodeUseCase,
            UseCaseModule.saveProfileUseCase,
            UseCaseModule.internetConnectionUseCase,
            BroadcastModule.broadcastStateWebViewRepository,
            UseCaseModule.getProfileUseCase
        )
    }

    /**
     * The smallest set: the auth preference repository, the configuration-loading use case and the
     * dispatcher provider.
     */
    fun getConfigurationViewModel(): ConfigurationViewModel {
        return ConfigurationViewModel(
            RepositoryModule.authPreferenceRepository,
            UseCaseModule.loadConfigAuthorizationUseCase,
            CommonCoreModule.coroutineDispatcherProvider
        )
    }

    /**
     * The explicitly typed locals make the compiler check each module property's type. They are
     * read in a different order than the constructor takes them, where the dispatcher provider
     * comes last.
     */
    fun getUserDataViewModel(): UserDataViewModel {
        val getSubscribersUseCase: GetSubscribersUseCase = UseCaseModule.getSubscribersUseCase
        val coroutineDispatcherProvider: CoroutineDispatcherProvider = CommonCoreModule.coroutineDispatcherProvider
        val generatePrivateKeyUseCase: GeneratePrivateKeyUseCase = UseCaseModule.generatePrivateKeyUseCase
        val deleteLocalSilentTokenUseCase: DeleteLocalSilentTokenUseCase = UseCaseModule.deleteLocalSilentTokenUseCase
        return UserDataViewModel(
            getSubscribersUseCase,
            generatePrivateKeyUseCase,
            deleteLocalSilentTokenUseCase,
            coroutineDispatcherProvider
        )
    }

    /**
     * Shares the auth web view's analytics, profile-saving and connectivity collaborators, but
     * takes the mapping query generator, refreshAccessTokenUseCase and the session repository
     * instead of the login exchange steps.
     */
    fun getMappingWebViewViewModel(): MappingWebViewViewModel {
        return MappingWebViewViewModel(
            UseCaseModule.auth0UseCase,
            BroadcastModule.broadcastAnalyticEventUseCase,
            BroadcastModule.broadcastAnalyticScreenUseCase,
            UseCaseModule.generateQueryMappingUseCase,
            UseCaseModule.refreshAccessTokenUseCase,
            UseCaseModule.saveProfileUseCase,
            UseCaseModule.internetConnectionUseCase,
            RepositoryModule.sessionRepository,
            BroadcastModule.broadcastStateWebViewRepository
        )
    }

    /**
     * The only getter that reads configsModelRepository; it also receives no dispatcher provider.
     */
    fun getQrLoginActivityViewModel(): QrLoginActivityViewModel {
        return QrLoginActivityViewModel(
            RepositoryModule.authPreferenceRepository,
            BroadcastModule.broadcastAnalyticEventUseCase,
            BroadcastModule.broadcastAnalyticScreenUseCase,
            UseCaseModule.qrLoginUseCase,
            RepositoryModule.configsModelRepository
        )
    }

    /**
     * Receives every silent-token step (remote get and revoke, local get, set and delete) plus key
     * generation and serialization. generatePrivateKeyUseCase and deleteLocalSilentTokenUseCase
     * are also given to UserDataViewModel.
     */
    fun getBiometricViewModel(): BiometricViewModel {
        return BiometricViewModel(
            UseCaseModule.generatePrivateKeyUseCase,
            UseCaseModule.getSilentTokenUseCase,
            UseCaseModule.revokeSilentTokenUseCase,
            UseCaseModule.getLocalSilentTokenUseCase,
            UseCaseModule.setLocalSilentTokenUseCase,
            UseCaseModule.deleteLocalSilentTokenUseCase,
            UseCaseModule.serializeBiometricTokenUseCase,
            CommonCoreModule.coroutineDispatcherProvider
        )
    }
}
