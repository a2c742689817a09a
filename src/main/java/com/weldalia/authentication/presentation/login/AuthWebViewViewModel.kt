/*
 * Drives an authentication web view. It builds the URL to open for login, register or recovery,
 * then parses the JSON the page hands back and checks it. It then exchanges the returned code for
 * tokens, saves them and fetches the profile, reporting each outcome through LiveData that the
 * screen observes. The Auth0Model is created lazily and kept, so the model passed to the URL
 * builders is the same one whose state and code verifier exchangeAuthorization uses later. Both
 * exchange entry points go through collectFlow, which toggles the loading indicator and ends by
 * setting either exchangeSuccess or exchangeError.
 */
package com.weldalia.authentication.presentation.login

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.weldalia.authentication.data.broadcast.BroadcastStateWebViewRepository
import com.weldalia.authentication.data.model.response.LoginResponse
import com.weldalia.authentication.data.model.response.RegisterResponse
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.WebViewRequestModel
import com.weldalia.authentication.domain.usecase.Auth0UseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticEventUseCase
import com.weldalia.authentication.domain.usecase.BroadcastAnalyticScreenUseCase
import com.weldalia.authentication.domain.usecase.ExchangeAuthorizationUseCase
import com.weldalia.authentication.domain.usecase.ExchangeLoginCodeUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryLoginUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRecoveryUseCase
import com.weldalia.authentication.domain.usecase.GenerateQueryRegisterUseCase
import com.weldalia.authentication.domain.usecase.GetProfileUseCase
import com.weldalia.authentication.domain.usecase.InternetConnectionUseCase
import com.weldalia.authentication.domain.usecase.SaveProfileUseCase
import com.weldalia.authentication.internal.core.extensions.launchSafe
import com.weldalia.authentication.internal.core.extensions.launchSafeIn
import com.weldalia.authentication.presentation.BaseWebViewViewModel
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.utils.AuthUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

class AuthWebViewViewModel(
    private val auth0UseCase: Auth0UseCase,
    private val broadcastAnalyticEventUseCase: BroadcastAnalyticEventUseCase,
    private val broadcastAnalyticScreenUseCase: BroadcastAnalyticScreenUseCase,
    private val generateQueryLoginUseCase: GenerateQueryLoginUseCase,
    private val generateQueryRegisterUseCase: GenerateQueryRegisterUseCase,
    private val generateQueryRecoveryUseCase: GenerateQueryRecoveryUseCase,
    private val exchangeAuthorizationUseCase: ExchangeAuthorizationUseCase,
    private val exchangeLoginCodeUseCase: ExchangeLoginCodeUseCase,
    private val saveProfileUseCase: SaveProfileUseCase,
    private val internetConnectionUseCase: InternetConnectionUseCase,
    private val broadcastStateWebViewRepository: BroadcastStateWebViewRepository,
    private val getProfileUseCase: GetProfileUseCase,
) : BaseWebViewViewModel() {
    private val generateQueryURL = MutableLiveData<WebViewRequestModel>()
    private val exchangeSuccess = MutableLiveData<Unit>()
    private val exchangeError = MutableLiveData<String>()
    private val retrievedLoginCode = MutableLiveData<String>()
    /**
     * Holds View visibility constants (VISIBLE or INVISIBLE), not a boolean, so observers can pass
     * the value straight to a view.
     */
    private val showProgressLoading = MutableLiveData<Int>()
    private val showButtonClose = MutableLiveData<Int>()
    private val noInternetConnection = MutableLiveData<String>()

    /**
     * Built on first access and reused for the ViewModel's lifetime, so the request URL and the
     * later state comparison and verifier all come from one instance.
     */
    private val auth0Model: Auth0Model by lazy {
        auth0UseCase.execute()
    }

    /**
     * Each accessor hands out the MutableLiveData itself for the screen to observe.
     */
    fun onGenerateQueryURL() = generateQueryURL

    fun onExchangeSuccess() = exchangeSuccess

    fun onExchangeError() = exchangeError

    fun onRetrievedLoginCode() = retrievedLoginCode

    fun onShowProgressLoading() = showProgressLoading

    fun onShowButtonClose() = showButtonClose

    fun onNoInternetConnection() = noInternetConnection

    fun generateOpenURL(openFunction: OpenFunction) {
        this.launchSafe {
            // The connection is checked before any URL is built; when offline, no URL is emitted
            // and only the message is posted.
            if (internetConnectionUseCase.execute()) {
                when (openFunction) {
                    OpenFunction.LOGIN -> {
                        generateQueryURL.value =
                            generateQueryLoginUseCase.execute(auth0Model)
                    }
                    OpenFunction.REGISTER -> {
                        generateQueryURL.value =
                            generateQueryRegisterUseCase.execute(auth0Model)
                    }
                    else -> {
                        generateQueryURL.value =
                            generateQueryRecoveryUseCase.execute(auth0Model)
                    }
                }
            } else {
                noInternetConnection.value = "No internet access."
            }
        }
    }

    fun showButtonClose(url: String?) {
        url?.let {
            // A null URL or one containing "/easylogin" leaves the close button's current
            // visibility untouched.
            if (it.contains("/easylogin")) {
                return
            }
            when {
                // For example ".../success?code=x" hides the button, while any other URL such as
                // ".../authorize" shows it.
                it.contains("success?") -> {
                    showButtonClose.value = View.INVISIBLE
                }
                else -> {
                    showButtonClose.value = View.VISIBLE
                }
            }
        }
    }

    fun exchangeAuthorization(queryString: String) {
        val webViewResponse: LoginResponse?
        try {
            // Malformed JSON throws here; the exception message becomes the error and no exchange
            // starts.
            webViewResponse = Gson().fromJson(queryString, LoginResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exAuth) exception : ${exception.message}")
            exchangeError.value = exception.message
            return
        }
        // A missing state or code is reported with the same message as a mismatched state.
        if (webViewResponse.state != null && webViewResponse.code != null) {
            // Comparing with the lazily held model's state ties this response to the request built
            // from that model; only then is its code verifier sent with the code.
            if (webViewResponse.state == auth0Model.state) {
                collectFlow(
                    exchangeAuthorizationUseCase.execute(
                        utils = AuthUtils,
                        codeVerifier = auth0Model.codeVerifier,
                        code = webViewResponse.code
                    ), "exAuth"
                )
            } else {
                exchangeError.value = "State parameter does not match."
            }
        } else {
            exchangeError.value = "State parameter does not match."
        }
    }

    fun exchangeLoginCode(queryString: String, autoLogin: Boolean) {
        val webViewResponse: RegisterResponse?
        try {
            webViewResponse = Gson().fromJson(queryString, RegisterResponse::class.java)
        } catch (exception: Exception) {
            Timber.e("(AuthModule) (exCode) exception : ${exception.message}")
            exchangeError.value = exception.message
            return
        }
        if (webViewResponse.loginCode != null) {
            // Without autoLogin the login code is only handed to observers. With autoLogin it is
            // exchanged right away, and the login code itself is passed as the code verifier.
            if (!autoLogin) {
                retrievedLoginCode.value = webViewResponse.loginCode
            } else {
                collectFlow(
                    exchangeLoginCodeUseCase.execute(
                        utils = AuthUtils,
                        codeVerifier = webViewResponse.loginCode
                    ), "exCode"
                )
            }
        } else {
            // A missing login code ends here; no loading indicator is shown because no flow is
            // started.
            exchangeError.value = "Login code does not match."
        }
    }

    override fun sendAnalyticsScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.execute(screenName)
    }

    override fun sendAnalyticsEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.execute(eventName, isSuccess)
    }

    override fun sendAnalyticsFirebase(url: String, screen: String, event: String) {
        // Packs the URL, screen and event into one model and hands it to the state repository
        // rather than an analytics use case.
        val firebaseModel = AnalyticFirebaseModel().apply {
            loadingUrl = url
            loadingScreen = screen
            loadingEvent = event
        }
        broadcastStateWebViewRepository.setModel(firebaseModel)
    }

    /**
     * Runs a token flow through save, then profile fetch, then success. The calledFrom tag only
     * labels log lines so failures from the two entry points can be told apart.
     */
    @Suppress("SameParameterValue")
    private fun collectFlow(flow: Flow<AuthTokenModel>, calledFrom: String) {
        // Loading is shown before the upstream flow starts. onCompletion hides it on normal
        // completion, on failure and on cancellation alike.
        flow.onStart {
            showProgressLoading.value = View.VISIBLE
        }.onCompletion {
            showProgressLoading.value = View.INVISIBLE
        }.flatMapMerge {
            saveProfileUseCase.execute(
                it.rootAccessToken,
                it.rootRefreshToken,
                it.accessToken,
                it.refreshToken,
                it.expiresIn,
            )
            flowOf(Unit)
        }.flatMapMerge {
            // onEach below fires once per profile emission, so success and its analytics event
            // repeat if this flow emits more than once.
            getProfileUseCase.execute()
        }.onEach {
            broadcastAnalyticEventUseCase.execute(
                eventName = "Get_Profile",
                isSuccess = true
            )
            exchangeSuccess.value = Unit
        }.catch {
            Timber.e("(AuthModule) ($calledFrom) throwable : ${it.message}")
            broadcastAnalyticEventUseCase.execute(
                eventName = "Get_Profile",
                isSuccess = false
            )
            exchangeError.value = it.message
        }.launchSafeIn(this)
    }
}
