/*
 * Exposes session values and runs the authentication flows (profile fetch, token refresh, QR
 * login, self-verify, logout), reporting results to SDK listeners or to single-shot events. Each
 * flow method follows the same path: obtain a flow from its use case, move upstream work to the
 * dispatcher from getMain, forward each emitted value to the success callback, route failures to
 * the error callback, and start collection with this view model as scope. All methods share
 * sessionRepository, which holds the stored values that the getters and hasAccessToken read.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.authentication.presentation.SelfVerifyListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AuthSessionViewModel(
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val extractPayloadUseCase: ExtractPayloadUseCase,
    private val getProfileUseCase: FlowRunnerD,
    private val getProfileJsonUseCase: FlowRunnerC,
    private val logoutUseCase: FlowRunnerE,
    private val refreshAccessTokenUseCase: FlowLoader,
    private val qrLoginUseCase: FlowLookup,
    private val sessionRepository: SessionRepository,
    private val selfVerifyUseCase: StateFlowProvider,
    private val coroutineDispatcher: DispatcherProvider,
) : AdvancedViewModel() {

    /**
     * Only refreshAccessToken sets these three events: success, the "already" error, or any other
     * error message.
     */
    val tokenRefreshSuccessEvent = ObservableSingleEvent<Unit>()
    val alreadyLoggedInEvent = ObservableSingleEvent<Unit>()
    val errorEvent = ObservableSingleEvent<String?>()

    /**
     * Created with default settings (no replay), so an emission reaches only collectors that are
     * active at that moment.
     */
    private val mutableQrLoginEvents = MutableSharedFlow<Any>()
    val qrLoginEvents: SharedFlow<Any> = mutableQrLoginEvents

    private val mutableLogoutEvents = MutableSharedFlow<Any>()
    val logoutEvents: SharedFlow<Any> = mutableLogoutEvents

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
                launch { listener?.onSuccess(it) }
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
     * Registers a callback with setOnUpdated; the "Logout" flag is set only when the repository
     * invokes it, not during this call.
     */
    fun logout() {
        sessionRepository.setOnUpdated {
            broadcastAnalyticEventUseCase.setFlag("Logout", true)
        }
    }
}
