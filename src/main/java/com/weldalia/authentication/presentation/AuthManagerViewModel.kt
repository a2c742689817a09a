/*
 * Connects callers to the authentication use cases and the session repository. Most public methods
 * start a flow from one use case, save any returned tokens through SaveProfileUseCase, report
 * analytics events, and pass the outcome either to a listener argument or to one of the
 * SingleLiveEvent fields. Token state is held only by SessionRepository: methods read it just
 * before a call and write it back through the save use case. getValidAccessToken validates the JWT
 * first and, when it has expired, chains into refreshToken, which saves the new tokens before its
 * success callback reads them back. removeSession is the shared cleanup step for logout, invalid
 * tokens and revoked single sign-on.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.CurrentLocalTimeUseCase
import com.weldalia.authentication.domain.usecase.ExtractPayloadUseCase
import com.weldalia.authentication.domain.usecase.GetProfileJsonUseCase
import com.weldalia.authentication.domain.usecase.GetProfileUseCase
import com.weldalia.authentication.domain.usecase.LogoutUseCase
import com.weldalia.authentication.domain.usecase.QrLoginUseCase
import com.weldalia.authentication.domain.usecase.RefreshAccessTokenUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.domain.usecase.SingleSignOnUseCase
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.authentication.domain.usecase.ValidateJwtUseCase
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.internal.core.base.ScopedViewModel
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.internal.core.extension.SingleLiveEvent
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.utils.FileExternal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * Opted into FlowPreview because singleSignOn combines its use case flows with flatMapMerge.
 */
@FlowPreview
internal class AuthManagerViewModel(
    private val fileExternal: FileExternal,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val currentLocalTimeUseCase: CurrentLocalTimeUseCase,
    private val extractPayloadUseCase: ExtractPayloadUseCase,
    private val getProfileUseCase: GetProfileUseCase,
    private val getProfileJsonUseCase: GetProfileJsonUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val refreshAccessTokenUseCase: RefreshAccessTokenUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val singleSignOnUseCase: SingleSignOnUseCase,
    private val qrLoginUseCase: QrLoginUseCase,
    private val validateJwtUseCase: ValidateJwtUseCase,
    private val sessionRepository: SessionRepository,
    private val coroutineDispatcher: CoroutineDispatcherProvider
) : ScopedViewModel() {

    /**
     * Emitted once the tokens refreshed by bindingTrueMoney have been saved.
     */
    val bindingTrueMoneySuccess = SingleLiveEvent<Unit>()
    /**
     * Emitted instead of an error when the refresh fails with the exact message "already".
     */
    val bindingTrueMoneyAlready = SingleLiveEvent<Unit>()
    /**
     * Carries the failure message, which may be null, for any other refresh failure.
     */
    val bindingTrueMoneyError = SingleLiveEvent<String?>()
    /**
     * Set after a successful sign-on save, and also when a recognised sign-on error leads to
     * re-saving the stored session.
     */
    val singleSignOnComplete = SingleLiveEvent<Unit>()
    /**
     * Set only after removeSession, when sign-on reports that another application logged out.
     */
    val singleSignOnRevoke = SingleLiveEvent<Unit>()

    fun bindingTrueMoney() {
        Timber.d("(AuthModule) bindingTrueMoney()")

        // A missing refresh token is sent as an empty string rather than skipping the call. With
        // no flowOn, the refresh runs in the launching scope's context. Because catch sits after
        // onEach, it also receives exceptions thrown while saving or broadcasting.
        refreshAccessTokenUseCase
            .execute(sessionRepository.getRefreshToken() ?: "")
            .onEach { result ->
                saveProfileUseCase.execute(
                    accessToken = result.getAccessToken(),
                    refreshToken = result.getRefreshToken(),
                    expiresIn = result.getExpiresIn()
                )
                broadcastAnalyticEventUseCase.execute("Refresh_Token", true)
                bindingTrueMoneySuccess.value = Unit
            }
            .catch { throwable ->
                if (throwable.message == "already") {
                    bindingTrueMoneyAlready.value = Unit
                } else {
                    bindingTrueMoneyError.value = throwable.message
                }
            }
            .launchSafeIn(scope = this)
    }

    fun getAccessToken(): String? = sessionRepository.getAccessToken()

    fun getRefreshToken(): String? = sessionRepository.getRefreshToken()

    fun getExpireIn(): Int = sessionRepository.getExpireIn()

    fun getValidAccessToken(listener: AccessTokenListener) {
        // This runs on a new main-dispatcher scope rather than on this view model's scope, so
        // cancelling the view model does not stop it. In the EXPIRE branch, the listener is called
        // from refreshToken's own coroutine instead.
        CoroutineScope(coroutineDispatcher.main()).launchSafe {
            // getValidateCase moves the time lookup and JWT check to the io dispatcher, then
            // resumes on main with the result.
            val validateCase = getValidateCase()
            when (validateCase) {
                ValidateCase.VALID -> {
                    val accessToken = sessionRepository.getAccessToken()
                    if (accessToken != null) {
                        listener.onSuccess(token = accessToken)
                    } else {
                        listener.onError(message = "MESSAGE_EMPTY_ACCESS")
                    }
                }
                // refreshToken only launches and returns, so this coroutine ends before the
                // refresh does. The access token is read from the repository only after
                // refreshToken has saved the new tokens.
                ValidateCase.EXPIRE -> {
                    refreshToken(
                        onSuccess = {
                            val accessToken = sessionRepository.getAccessToken()
                            if (accessToken != null) {
                                listener.onSuccess(token = accessToken)
                            } else {
                                listener.onError(message = "MESSAGE_EMPTY_ACCESS")
                            }
                        },
                        onError = { message ->
                            listener.onError(message = message)
                        }
                    )
                }
                // Only INVALID clears the stored session. Every other non-valid case just reports
                // that case's message.
                ValidateCase.INVALID -> {
                    removeSession()
                    listener.onError(message = validateCase.getMessage())
                }
                else -> {
                    listener.onError(message = validateCase.getMessage())
                }
            }
        }
    }

    fun getProfile(listener: ProfileListener?) {
        Timber.d("(AuthModule) getProfile()")
        // Success and failure each broadcast a Get_Profile event first. With a null listener, only
        // the analytics event happens.
        getProfileUseCase.execute()
            .onEach { profile ->
                broadcastAnalyticEventUseCase.execute("Get_Profile", true)
                listener?.onSuccess(profile)
            }
            .catch { throwable ->
                broadcastAnalyticEventUseCase.execute("Get_Profile", false)
                listener?.onError(throwable.message)
            }
            .launchSafeIn(scope = this)
    }

    fun getProfileJson(listener: ProfileJsonListener?) {
        Timber.d("(AuthModule) getProfile()")
        // flowOn moves only the use case upstream to io; onEach and catch still run in the
        // launching scope's context.
        getProfileJsonUseCase.execute()
            .flowOn(coroutineDispatcher.io())
            .onEach { profileJson ->
                broadcastAnalyticEventUseCase.execute("Get_Profile", true)
                listener?.onSuccess(profileJson)
            }
            .catch { throwable ->
                broadcastAnalyticEventUseCase.execute("Get_Profile", false)
                listener?.onError(throwable.message)
            }
            .launchSafeIn(scope = this)
    }

    /**
     * Example: with an access token stored and a cached profile whose payload has no sub,
     * extractPayloadUseCase runs and the repository is read again, so anything that use case
     * stored is returned. When logged out, or when sub is present, the cached model is returned
     * unchanged.
     */
    fun getProfileCache(): ProfileModel? {
        val ssoId = sessionRepository.getProfileModel()?.getPayload()?.getSub()
        if (isLogin() && ssoId == null) {
            extractPayloadUseCase.execute()
        }
        return sessionRepository.getProfileModel()
    }

    /**
     * Counts as logged in whenever any access token is stored, whether or not it has expired.
     */
    fun isLogin(): Boolean = sessionRepository.getAccessToken() != null

    fun logout(logoutListener: LogoutListener?) {
        Timber.d("(AuthModule) logout()")

        logoutUseCase
            .execute()
            .flowOn(coroutineDispatcher.io())
            .onEach { response ->
                Timber.d("(AuthModule) (logout) response : $response")
            }
            .catch { throwable ->
                Timber.e("(AuthModule) (logout) throwable : ${throwable.message}")
            }
            .onCompletion {
                // onCompletion sits after catch, so the local session is cleared and the listener
                // notified whether the server logout succeeds or fails. It also runs if the scope
                // is cancelled mid-call.
                removeSession()
                logoutListener?.onCompleted()
            }
            .launchSafeIn(scope = this)
    }

    fun singleSignOn() {
        // For each root model from single sign-on, a refresh is requested with its root refresh
        // token (an empty string when missing). Each resulting token model is paired with the root
        // model it came from. The flowOn below moves this whole chain to io.
        singleSignOnUseCase
            .execute()
            .flatMapMerge { rootModel ->
                refreshAccessTokenUseCase
                    .execute(rootModel.getRootRefreshToken() ?: "")
                    .flatMapMerge { authTokenModel ->
                        flowOf(Pair(rootModel, authTokenModel))
                    }
            }
            .flowOn(coroutineDispatcher.io())
            .onEach { pair ->
                saveProfileUseCase.execute(
                    rootAccessToken = pair.first.getRootAccessToken(),
                    rootRefreshToken = pair.first.getRootRefreshToken(),
                    accessToken = pair.second.getAccessToken(),
                    refreshToken = pair.second.getRefreshToken(),
                    expiresIn = pair.second.getExpiresIn()
                )
                broadcastAnalyticEventUseCase.execute("Refresh_Token", true)
                broadcastAnalyticEventUseCase.execute("Get_Profile", true)
                singleSignOnComplete.value = Unit
            }
            .catch { throwable ->
                Timber.e("(AuthModule) (sso) throwable : ${throwable.message}")
                // Failures are routed by exact message text. Any other message is only logged, and
                // no event is emitted.
                when (throwable.message) {
                    "This auto logout because other application logout" -> {
                        removeSession()
                        singleSignOnRevoke.value = Unit
                    }
                    // Re-save the session already held by the repository
                    "Parser data case user allow permission have login session",
                    "This parser value from old version" -> {
                        saveProfileUseCase.execute(
                            rootAccessToken = sessionRepository.getRootAccessToken(),
                            rootRefreshToken = sessionRepository.getRootRefreshToken(),
                            accessToken = sessionRepository.getAccessToken(),
                            refreshToken = sessionRepository.getRefreshToken(),
                            expiresIn = sessionRepository.getExpireIn()
                        )
                        // Completion is signalled exactly as on the success path, so observers of
                        // singleSignOnComplete cannot tell the two apart.
                        singleSignOnComplete.value = Unit
                    }
                    else -> { return@catch }
                }
            }
            .launchSafeIn(scope = this)
    }

    /**
     * Returns once the flow is launched. onSuccess runs after each emitted token model has been
     * saved; onError runs once if the refresh, the save or the broadcast throws. Each outcome is
     * recorded as a Refresh_Token event.
     */
    fun refreshToken(
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        refreshAccessTokenUseCase
            .execute(sessionRepository.getRefreshToken() ?: "")
            .flowOn(coroutineDispatcher.io())
            .onEach { result ->
                saveProfileUseCase.execute(
                    accessToken = result.getAccessToken(),
                    refreshToken = result.getRefreshToken(),
                    expiresIn = result.getExpiresIn()
                )
                broadcastAnalyticEventUseCase.execute("Refresh_Token", true)
                onSuccess()
            }
            .catch { throwable ->
                Timber.e("(AuthModule) refreshToken throwable : ${throwable.message}")
                broadcastAnalyticEventUseCase.execute("Refresh_Token", false)
                onError(throwable.message)
            }
            .launchSafeIn(scope = this)
    }

    /**
     * The raw JSON string goes straight to the use case. On success the response is only logged,
     * and the listener is told without receiving it.
     */
    fun sendQRData(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        qrLoginUseCase
            .execute(jsonString = jsonData)
            .flowOn(coroutineDispatcher.io())
            .onEach {
                Timber.i("(AuthModule) sending api success : $it")
                qrCodeLoginListener?.onSuccess()
            }
            .catch { throwable ->
                qrCodeLoginListener?.onError(throwable.message)
            }
            .launchSafeIn(scope = this)
    }

    /**
     * Reads the local time and validates the stored JWT against it on the io dispatcher. The
     * chosen case is logged with its message before it is returned.
     */
    private suspend fun getValidateCase(): ValidateCase {
        return withContext(coroutineDispatcher.io()) {
            val currentLocalTime = currentLocalTimeUseCase.execute()
            val validateCase = validateJwtUseCase.execute(currentLocalTime = currentLocalTime)
            Timber.w("(AuthModule) validateCase : ${validateCase.getMessage()}")
            validateCase
        }
    }

    /**
     * Gives the repository a callback that deletes the external token file and broadcasts a Logout
     * event. When that callback runs is up to the repository.
     */
    private fun removeSession() {
        sessionRepository.removeSession {
            fileExternal.deleteFileToken()
            broadcastAnalyticEventUseCase.execute("Logout", true)
        }
    }
}
