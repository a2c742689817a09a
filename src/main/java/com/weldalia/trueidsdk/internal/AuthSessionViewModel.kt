/*
 * Exposes session values and runs the authentication flows (profile fetch, token refresh, QR
 * login, self-verify, logout), reporting results to SDK listeners or to single-shot events. Each
 * flow method follows the same path: obtain a flow from its use case, move upstream work to the
 * dispatcher from getMain, forward each emitted value to the success callback, route failures to
 * the error callback, and start collection with this view model as scope. All methods share
 * sessionRepository, which holds the stored values that the getters and hasAccessToken read.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.authentication.presentation.SelfVerifyListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

internal class AuthSessionViewModel(
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val extractPayloadUseCase: ActionRunner,
    private val getProfileUseCase: GetProfileUseCase,
    private val getProfileJsonUseCase: GetProfileJsonUseCase,
    private val logoutUseCase: LogoutFlowUseCase,
    private val refreshAccessTokenUseCase: FlowLoader,
    private val qrLoginUseCase: FlowLookup,
    private val sessionRepository: SessionRepository,
    private val selfVerifyUseCase: StateFlowProvider,
    private val coroutineDispatcher: DispatcherProvider,
) : ScopedViewModel() {

    /**
     * Only refreshAccessToken sets these three events: success, the "already" error, or any other
     * error message.
     */
    val tokenRefreshSuccessEvent = ObservableSingleEvent()
    val alreadyLoggedInEvent = ObservableSingleEvent()
    val errorEvent = ObservableSingleEvent()

    /**
     * Created with default settings (no replay), so an emission reaches only collectors that are
     * active at that moment.
     */
    private val mutableQrLoginEvents = MutableSharedFlow<Any>()
    val qrLoginEvents: SharedFlow<Any> = mutableQrLoginEvents

    private val mutableLogoutEvents = MutableSharedFlow<Any>()
    val logoutEvents: SharedFlow<Any> = mutableLogoutEvents

    /**
     * Conflated, so a completion sent before anyone collects waits for the first collector.
     */
    private val ssoCompleteChannel = Channel<Unit>(Channel.CONFLATED)

    fun getIsSsoComplete(): Flow<Unit> = ssoCompleteChannel.receiveAsFlow()

    fun getAccessToken(): String? {
        return sessionRepository.getName()
    }

    fun getRefreshToken(): String? {
        return sessionRepository.getEmail()
    }

    fun getTokenExpiresIn(): Int {
        return sessionRepository.getAge()
    }

    /**
     * Routes each outcome to exactly one event; for example, an error message of exactly "already"
     * fires alreadyLoggedInEvent, while "timeout" or null goes to errorEvent unchanged.
     */
    fun refreshAccessToken() {
        executeRefreshToken(
            onSuccess = { tokenRefreshSuccessEvent.setValue(Unit) },
            onError = {
                when (it) {
                    "already" -> {
                        alreadyLoggedInEvent.setValue(Unit)
                    }
                    else -> {
                        errorEvent.setValue(it)
                    }
                }
            }
        )
    }

    fun selfVerify(listener: SelfVerifyListener) {
        // flowOn affects only the upstream use-case flow; the onEach and catch lambdas run in the
        // collecting coroutine.
        selfVerifyUseCase
            .invoke()
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                launch {
                    listener.onVerifySuccess(it)
                }
            }
            .catch {
                launch {
                    listener.onVerifyError(it.message)
                }
            }
            .launch(this)
    }

    /**
     * catch is downstream of onEach, so an exception thrown while setting the flag or in onEach
     * also reaches onError and sets the flag to false.
     */
    fun fetchProfile(listener: ProfileListener?) {
        getProfileUseCase
            .execute()
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                broadcastAnalyticEventUseCase.setFlag("Get_Profile_More", true)
                launch { listener?.onSuccess(it) }
            }
            .catch {
                broadcastAnalyticEventUseCase.setFlag("Get_Profile_More", false)
                launch { listener?.onError(it.message) }
            }
            .launch(this)
    }

    fun fetchProfileJson(listener: ProfileJsonListener?) {
        getProfileJsonUseCase
            .execute()
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                broadcastAnalyticEventUseCase.setFlag("Get_Profile_More", true)
                launch { listener?.onSuccess(it as String) }
            }
            .catch {
                broadcastAnalyticEventUseCase.setFlag("Get_Profile_More", false)
                launch { listener?.onError(it.message) }
            }
            .launch(this)
    }

    /**
     * If a token is stored but the profile payload has no sub, it runs extraction first and then
     * reads the profile again, so the second read reflects that extraction. With an empty token,
     * no extraction happens, and a null profile is returned as is.
     */
    fun getProfileModel(): ProfileModel? {
        val sub = sessionRepository.getProfile()?.payload?.sub
        if (hasAccessToken() && sub == null) {
            extractPayloadUseCase.execute()
        }
        return sessionRepository.getProfile()
    }

    fun hasAccessToken(): Boolean {
        // Both a null and an empty value count as no token.
        return sessionRepository.getName().isNullOrEmpty().not()
    }

    /**
     * The empty onEach and catch discard values and swallow errors, so onCompletion runs logout
     * and onCompleted whether the use case succeeds or fails.
     */
    fun logoutWithCallback(listener: LogoutListener?) {
        logoutUseCase
            .execute()
            .flowOn(coroutineDispatcher.getMain())
            .onEach { }
            .catch { }
            .onCompletion {
                logout()
                launch { listener?.onCompleted() }
            }
            .launch(this)
    }

    fun executeRefreshToken(
        onSuccess: () -> Unit,
        onError: (String?) -> Unit,
        isPinLoginEnable: Boolean = false
    ) {
        // A missing stored value is passed as "", and isPinLoginEnable defaults to false when the
        // caller omits it.
        refreshAccessTokenUseCase
            .loadFlow(sessionRepository.getEmail() ?: "", isPinLoginEnable)
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                launch { onSuccess() }
            }.catch {
                launch { onError(it.message) }
            }.launch(this)
    }

    fun loginWithQrCode(jsonData: String, listener: QrCodeLoginListener?) {
        qrLoginUseCase
            .lookupFlow(jsonData)
            .flowOn(coroutineDispatcher.getMain())
            .onEach {
                launch { listener?.onSuccess() }
            }
            .catch { launch { listener?.onError("") } }
            .launch(this)
    }

    /**
     * Start-up step: a session whose access token expired more than expiredGap seconds ago is
     * cleared, so the later steps do not try to refresh it.
     */
    fun clearExpiredToken(expiredGap: Long) {
        val tokenExp = getProfileModel()?.payload?.tokenExp ?: return
        if (tokenExp + expiredGap < System.currentTimeMillis() / 1000) {
            logout()
        }
    }

    /**
     * Start-up step: the refresh use case keeps a valid token and exchanges an expired one.
     */
    fun refreshExpiredToken(): Flow<AuthTokenModel> =
        refreshAccessTokenUseCase.loadFlow(sessionRepository.getEmail() ?: "", false)

    /**
     * Start-up step: a session still held after the refresh step is reported as a completed
     * single sign-on to the collectors of getIsSsoComplete.
     */
    fun restoreSession() {
        if (hasAccessToken()) {
            ssoCompleteChannel.trySend(Unit)
        }
    }

    /**
     * Start-up step: a session that the token exchange marked for wallet registration is bound
     * through refreshAccessToken, which reports on the three binding events.
     */
    fun checkAndBindTrueMoney() {
        if (hasAccessToken() && sessionRepository.isRegisterTrueMoney()) {
            refreshAccessToken()
        }
    }

    /**
     * Registers a callback with setOnUpdated; the "Logout" flag is set only when the repository
     * invokes it, not during this call.
     */
    fun logout() {
        sessionRepository.setOnUpdated {
            broadcastAnalyticEventUseCase.setFlag("Logout", true)
        }
    }
}
