/*
 * Drives an authentication web screen: it builds the query once internet access is confirmed,
 * tracks page status, refreshes the access token and forwards analytics. Results reach the view
 * only through the LiveData fields. The auth model is resolved lazily and reused.
 */
package com.weldalia.trueidsdk.internal

import androidx.lifecycle.MutableLiveData
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.authentication.domain.model.WebViewRequestModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class MappingWebViewModel(
    private val auth0UseCase: AuthModelProvider,
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val broadcastAnalyticScreenUseCase: EventTracker,
    private val generateQueryMappingUseCase: GenerateQueryMappingUseCase,
    private val refreshAccessTokenUseCase: FlowLoader,
    private val internetConnectionUseCase: SuspendAwaiter,
    private val sessionRepository: SessionRepository,
    private val broadcastStateWebViewRepository: AnalyticsEventRepository,
    private val coroutineDispatcher: DispatcherProvider
) : BaseSdkComponent() {

    val auth0LiveData = MutableLiveData<WebViewRequestModel>()
    val refreshSuccessLiveData = MutableLiveData<Unit>()
    val errorMessageLiveData = MutableLiveData<String?>()
    val statusCodeLiveData = MutableLiveData<Int>()
    val urlStatusLiveData = MutableLiveData<Int>()
    val noInternetMessageLiveData = MutableLiveData<String?>()

    /**
     * Built on first access only, so later fetches map the same model.
     */
    private val auth0Model: Auth0Model by lazy { auth0UseCase.execute() }

    fun checkInternetAndFetchAuth0() {
        launch {
            // Suspends until the connectivity check answers, so an offline call posts a message
            // instead of a web view request.
            if (internetConnectionUseCase.awaitResult()) {
                auth0LiveData.value = generateQueryMappingUseCase.toWebViewRequest(auth0Model)
            } else {
                noInternetMessageLiveData.value = "No internet access."
            }
        }
    }

    fun updateUrlStatus(url: String?) {
        if (url != null) {
            // ".../success?code=x" sets 4, any other non-null URL sets 0, and null leaves the
            // value unchanged.
            if (url.contains("success?")) {
                urlStatusLiveData.value = 4
            } else {
                urlStatusLiveData.value = 0
            }
        }
    }

    /**
     * The stored refresh token (the session's email field) is sent, or an empty string when
     * there is none. Status becomes 0 on start and 4 on completion, whether normal or failed.
     * Each emission posts success, and an exception posts its message.
     */
    fun refreshAccessToken() {
        refreshAccessTokenUseCase.loadFlow(sessionRepository.email ?: "", false)
            .flowOn(coroutineDispatcher.main)
            .onStart {
                statusCodeLiveData.value = 0
            }
            .onCompletion {
                statusCodeLiveData.value = 4
            }
            .onEach {
                refreshSuccessLiveData.value = Unit
            }.catch {
                errorMessageLiveData.value = it.message
            }
            // starts collecting the flow within this component
            .collectIn(this)
    }

    fun logScreen(screenName: String) {
        broadcastAnalyticScreenUseCase.trackEvent(screenName)
    }

    fun logEvent(eventName: String, isSuccess: Boolean) {
        broadcastAnalyticEventUseCase.setFlag(eventName, isSuccess)
    }

    fun logLoadingAnalytics(url: String, screen: String, event: String) {
        broadcastStateWebViewRepository.sendAnalyticsEvent(
            AnalyticFirebaseModel().apply {
                loadingUrl = url
                loadingScreen = screen
                loadingEvent = event
            }
        )
    }
}
