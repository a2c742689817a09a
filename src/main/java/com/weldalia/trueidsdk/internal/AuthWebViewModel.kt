/*
 * Runs a web-view sign-in: it builds the request to open for login, registration or recovery,
 * parses the JSON that comes back, and exchanges the returned code for tokens. Results and errors
 * reach the UI only through the MutableLiveData fields below. Both response handlers feed
 * collectLoginFlow, which saves the tokens, logs "Login_End", starts a separate profile fetch and
 * then signals the end. The same lazily built auth0Model goes to the request generators and to the
 * state check and code exchange.
 */
package com.weldalia.trueidsdk.internal

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.LoginResponse
import com.weldalia.authentication.data.model.response.RegisterResponse
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.model.WebViewRequestModel
import com.weldalia.authentication.presentation.OpenFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.CancellationException

class AuthWebViewModel(
    private val auth0UseCase: AuthModelProvider,
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val broadcastAnalyticScreenUseCase: EventTracker,
    private val generateQueryLoginUseCase: GenerateQueryLoginUseCase,
    private val generateQueryRegisterUseCase: GenerateQueryRegisterUseCase,
    private val generateQueryRecoveryUseCase: WebViewRequestFactory,
    private val exchangeAuthorizationUseCase: FlowFactory,
    private val exchangeLoginCodeUseCase: QueryFlowFactory,
    private val saveProfileUseCase: ProgressNotifier,
    private val internetConnectionUseCase: SuspendAwaiter,
    private val broadcastStateWebViewRepository: AnalyticsEventRepository,
    private val getProfileUseCase: GetProfileUseCase,
    private val getCustomSDKSettingsUseCase: SettingsProvider,
    private val coroutineDispatcher: DispatcherProvider,
) : BaseSdkComponent() {

    // region PRIVATE VALUE
    private val auth0Model by lazy {
        // Built on first read, then reused for every later read, so the state and codeVerifier
        // stay the same between requestWebView and the response handlers.
        auth0UseCase.execute()
    }
    // endregion

    // region LIVEDATA
    val webViewRequestData = MutableLiveData<WebViewRequestModel>()
    val loginEndSignal = MutableLiveData<Unit>()
    val errorMessage = MutableLiveData<String?>()
    val loginCode = MutableLiveData<String?>()
    /**
     * Set to 0 when a login flow starts and 4 when it completes; no other values are written here.
     */
    val loadingState = MutableLiveData<Int>()
    val sessionState = MutableLiveData<Int>()
    val noInternetMessage = MutableLiveData<String>()
    val customSdkSettings = MutableLiveData<CustomSDKSettings>()
    // endregion

    // region OPERATION
    private fun collectLoginFlow(loginFlow: Flow<AuthTokenModel>, flowName: String) {
        // onCompletion runs on success and on failure, so the loading state always ends at 4.
        // catch sits after onEach, so it also handles errors thrown while saving tokens or
        // fetching the profile.
        loginFlow
            .onStart { loadingState.value = 0 }
            .onCompletion { loadingState.value = 4 }
            .flatMapConcat {
                // Each token model is saved in order before one Unit is emitted, which is what
                // triggers the success step below.
                saveProfileUseCase.notifyProgress(
                    it.accessToken,
                    it.refreshToken,
                    it.expiresIn
                )
                // Kept for the wallet binding that the next start runs for a new registration.
                ServiceLocator.getStorage().setRegisterTrueMoney(it.isRegisterTrueMoney)
                flowOf(Unit)
            }
            .onEach {
                logEvent("Login_End", true)
                fetchProfile()

                // The end signal is set from a coroutine launched on this component's scope rather
                // than inline.
                launch {
                    loginEndSignal.value = Unit
                }
            }
            .catch {
                Timber.e("(AuthModule) ($flowName) throwable : ${it.message}")

                logEvent("Login_End", false)

                launch {
                    errorMessage.value = it.message
                }
            }
            .launchSafeIn(this)
    }

    private fun fetchProfile() {
        // Uses a fresh scope with its own SupervisorJob, so this job is not a child of the
        // component's scope and is not cancelled with it.
        CoroutineScope(coroutineDispatcher.main + SupervisorJob()).launchSafe {
            val profileFlow = getProfileUseCase.execute()
                .onEach {
                    // The analytics flag records whether the profile fetch emitted or failed.
                    broadcastAnalyticEventUseCase.setFlag("Get_Profile", true)
                }
                .catch {
                    broadcastAnalyticEventUseCase.setFlag("Get_Profile", false)
                }
            val cancellationHandler = DefaultCancellationHandler()
            // Collecting only drives the flow and its analytics; each emitted profile is
            // discarded.
            profileFlow.collect { _: ProfileModel ->
                try {
                    // Emitted profiles need no further handling.
                } catch (exception: CancellationException) {
                    cancellationHandler.onCancelled(exception)
                }
            }
        }
    }

    fun requestWebView(openFunction: OpenFunction) {
        launchSafe {
            // Suspends until connectivity is known; if it is false, no request is built and only
            // the message is set.
            if (internetConnectionUseCase.awaitResult()) {
                webViewRequestData.value = when (openFunction) {
                    // LOGIN and REGISTER have their own generators; every other OpenFunction falls
                    // through to recovery.
                    OpenFunction.LOGIN -> generateQueryLoginUseCase.toWebViewRequest(auth0Model)
                    OpenFunction.REGISTER -> generateQueryRegisterUseCase.toWebViewRequest(auth0Model)
                    else -> generateQueryRecoveryUseCase.toWebViewRequest(auth0Model)
                }
            } else {
                noInternetMessage.value = "No internet access."
            }
        }
    }

    fun handleLoginResponse(queryString: String) {
        val loginResponse: LoginResponse = try {
            // A parse failure reports its message and returns without logging "Login_End".
            Gson().fromJson(queryString, LoginResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exAuth) exception : ${exception.message}")
            errorMessage.value = exception.message
            return
        }

        when {
            // errorCode is checked first, so a response that carries both an errorCode and a code
            // never starts the exchange.
            loginResponse.errorCode != null -> {
                logEvent("Login_End", false)
                errorMessage.value = loginResponse.errorCode ?: ""
            }
            // state and code must both be present and state must equal the model's; for example, a
            // returned state "abc" against a stored "xyz" gives the mismatch message.
            loginResponse.state == null ||
                loginResponse.code == null ||
                loginResponse.state != auth0Model.state -> {
                logEvent("Login_End", false)
                errorMessage.value = "State parameter does not match."
            }
            else -> {
                // The exchange pairs the returned code with the codeVerifier from the same model.
                collectLoginFlow(
                    exchangeAuthorizationUseCase.createFlow(
                        AuthUtils,
                        auth0Model.codeVerifier,
                        loginResponse.code
                    ).flowOn(coroutineDispatcher.main),
                    "exAuth"
                )
            }
        }
    }

    fun handleRegisterResponse(queryString: String, isAutoLoginEnabled: Boolean) {
        val registerResponse: RegisterResponse = try {
            Gson().fromJson(queryString, RegisterResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exCode) exception : ${exception.message}")
            errorMessage.value = exception.message
            return
        }

        // No loginCode is an error; with auto-login off the code is handed to observers; otherwise
        // it is exchanged for tokens.
        if (registerResponse.loginCode == null) {
            errorMessage.value = "Login code does not match."
        } else if (!isAutoLoginEnabled) {
            loginCode.value = registerResponse.loginCode
        } else {
            collectLoginFlow(
                exchangeLoginCodeUseCase.createQueryFlow(AuthUtils, registerResponse.loginCode)
                    .flowOn(coroutineDispatcher.main),
                "exCode"
            )
        }
    }

    fun logScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.trackEvent(screenName)
    }

    fun logEvent(eventName: String, result: Boolean) {
        // Same analytics sink that fetchProfile uses for its flags.
        broadcastAnalyticEventUseCase.setFlag(eventName, result)
    }

    fun trackWebViewLoading(url: String, screen: String, event: String) {
        broadcastStateWebViewRepository.sendAnalyticsEvent(
            AnalyticFirebaseModel().apply {
                loadingUrl = url
                loadingScreen = screen
                loadingEvent = event
            }
        )
    }

    fun loadCustomSdkSettings() {
        // Reads the settings synchronously and publishes them through setValue, which LiveData
        // requires on the main thread.
        customSdkSettings.value = getCustomSDKSettingsUseCase.invoke()
    }
    // endregion
}
