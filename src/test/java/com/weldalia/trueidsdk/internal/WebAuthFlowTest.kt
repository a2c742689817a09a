package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.presentation.setUpHostApp
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.WebViewRequestModel
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.trueidsdk.standin.StandInData
import com.weldalia.trueidsdk.standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A sandbox of its own: it reads the SDK's analytics channels, which AuthManager's collectors,
// started by other test classes, would otherwise take events from.
@Config(instrumentedPackages = ["com.weldalia.trueidsdk.internal"])
class WebAuthFlowTest {
    private lateinit var base: String
    /**
     * These are getters, so ServiceLocator is only asked when a test or setUp uses them, which is
     * after AppContextHolder.init.
     */
    private val prefs get() = ServiceLocator.getAuthPreferences()
    private val session get() = ServiceLocator.getStorage()

    @Before
    fun setUp() {
        base = StandInServer.pointSdkAtIt()
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The host app's label and version, which the user agent and app_version carry.
        val app = AppContextHolder.context
        setUpHostApp(app)
        // Opens both stores and lets their one-time move of old plain values run before anything
        // is stored: with no Android keystore here, both fall back to that same plain file.
        prefs.language
        session.name
        // Runs whatever the two reads above posted to the main looper before the writes below.
        shadowOf(Looper.getMainLooper()).idle()
        // The config text is StandInData's JSON with every URL under base.
        ServiceLocator.getConfigsModelRepository().setConfigUrl(StandInData.config(base))
        // These reappear in the sign-in page's query as client_id, redirect_uri and lang.
        prefs.clientId = "client-1"
        prefs.redirectUri = "app://signed-in"
        prefs.language = "en"
    }

    // Joined as ViewModelModule.createAuthWebViewModel joins it.
    private fun loginViewModel(): AuthWebViewModel {
        val configs = ServiceLocator.getConfigsModelRepository()
        val device = RepositoryProvider.getDeviceRepository()
        val tokens = ServiceLocator.getTokenExchangeRepository()
        return AuthWebViewModel(
            PkceGenerator(),
            BroadcastAnalyticEventHandler(ServiceLocator.getAnalyticsTracker(), EventBus()),
            ScreenAnalyticsRepository(ServiceLocator.getAnalyticsTracker(), ScreensChannelImpl()),
            WebSignInUrlProvider(prefs, configs, device),
            WebSignUpUrlProvider(prefs, configs, device),
            RecoveryUrlProvider(prefs, configs, device),
            ExchangeTokenFlowFactory(tokens),
            ExchangeTokenAuthorizer(tokens),
            SessionSaverImpl(ServiceLocator.createProfileParser(), session),
            InternetConnectionUseCase(),
            AnalyticsEventQueue(),
            GetProfileUseCaseImpl(prefs, ServiceLocator.createUserInfoRepository(), session),
            AuthSettingsProvider(prefs),
            DefaultDispatcherProvider(),
        )
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between tries, which gives
     * about 10 s before it fails. It returns the first non-null value, so a value posted before
     * the call returns at once.
     */
    private fun <T> await(data: LiveData<T>): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing was posted")
    }

    /** Loads the page as the web view would, and returns the trueid:// redirect it answers with. */
    private fun open(request: WebViewRequestModel): String {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        request.header.forEach(connection::setRequestProperty)
        return URLDecoder.decode(connection.getHeaderField("Location"), "UTF-8")
    }

    private fun signIn(vm: AuthWebViewModel = loginViewModel()) {
        vm.requestWebView(OpenFunction.LOGIN)
        // Only the JSON after the "?" is passed, as each handler expects.
        vm.handleLoginResponse(open(await(vm.webViewRequestData)).substringAfter("?"))
        await(vm.loginEndSignal)
    }

    @Test
    fun signInPageCarriesPkceAndItsCodeIsExchangedForTheSession() {
        val vm = loginViewModel()
        vm.requestWebView(OpenFunction.LOGIN)
        val request = await(vm.webViewRequestData)
        val page = Uri.parse(request.url)
        assertEquals("${base}signin", request.url.substringBefore("?"))
        assertEquals("S256", page.getQueryParameter("code_challenge_method"))
        assertEquals(43, page.getQueryParameter("code_challenge")!!.length)
        assertEquals("client-1", page.getQueryParameter("client_id"))
        assertEquals("app://signed-in", page.getQueryParameter("redirect_uri"))
        assertEquals("en", page.getQueryParameter("lang"))
        assertEquals("5.4.4", request.header["x-sdk_version"])

        val redirect = open(request)
        // The redirect is also the failure message, so a wrong answer shows what came back.
        assertTrue(redirect, redirect.startsWith("trueid://code_success?"))
        // The stand-in only answers when the verifier hashes to the page's challenge.
        vm.handleLoginResponse(redirect.substringAfter("?"))
        await(vm.loginEndSignal)
        assertNull(vm.errorMessage.value)
        assertEquals(StandInData.ACCOUNT, session.profile?.payload?.sub)
        assertEquals(3600, session.age)
        assertTrue(session.email.isNotEmpty())
    }

    @Test
    fun aReturnedStateThatIsNotTheRequestsIsRefused() {
        val vm = loginViewModel()
        vm.requestWebView(OpenFunction.LOGIN)
        await(vm.webViewRequestData)
        // No page is loaded: a state other than the one the request sent must be refused before
        // any exchange.
        vm.handleLoginResponse("""{"code":"c1","state":"another"}""")
        assertEquals("State parameter does not match.", await(vm.errorMessage))
        // This is read without await, so the error must already be set when the call returns.
        vm.handleLoginResponse("""{"error_code":"1400"}""")
        assertEquals("1400", vm.errorMessage.value)
    }

    @Test
    fun registerLoginCodeIsHandedOnWithoutAutoLoginAndExchangedWithIt() {
        val vm = loginViewModel()
        vm.requestWebView(OpenFunction.REGISTER)
        val redirect = open(await(vm.webViewRequestData))
        assertTrue(redirect, redirect.startsWith("trueid://register_success?"))
        val json = redirect.substringAfter("?")
        val loginCode = Gson().fromJson(json, Map::class.java)["login_code"]

        // With auto login off, the code is only posted to loginCode and no exchange starts, so
        // loginEndSignal stays null.
        vm.handleRegisterResponse(json, false)
        assertEquals(loginCode, await(vm.loginCode))
        assertNull(vm.loginEndSignal.value)

        vm.handleRegisterResponse(json, true)
        await(vm.loginEndSignal)
        assertNull(vm.errorMessage.value)
        assertEquals(StandInData.ACCOUNT, session.profile?.payload?.sub)
    }

    @Test
    fun mappingPageIsOpenedWithTheSessionsBearerToken() {
        // A live session is needed because the mapping page and the QR endpoint both check its
        // tokens.
        signIn()
        val request = AuthHeadersProvider(
            ServiceLocator.getConfigsModelRepository(), session, prefs, RepositoryProvider.getDeviceRepository()
        ).toWebViewRequest(PkceGenerator().execute()!!)
        assertEquals("Bearer ${session.name}", request.header["Authorization"])
        assertEquals("en", request.header["x-lang"])
        assertTrue(open(request).startsWith("trueid://mapping_"))
    }

    @Test
    fun qrCodeIsSentWithTheSessionAndItsTextsFollowTheLanguage() {
        signIn()
        val vm = QrLoginViewModel(
            prefs,
            BroadcastAnalyticEventHandler(ServiceLocator.getAnalyticsTracker(), EventBus()),
            ScreenAnalyticsRepository(ServiceLocator.getAnalyticsTracker(), ScreensChannelImpl()),
            FlowLookupImpl(ServiceLocator.createQrAuthRepository()),
            DefaultDispatcherProvider(),
            ServiceLocator.getConfigsModelRepository(),
        )
        vm.loadCameraModel()
        assertEquals("en", vm.cameraModel.value?.language)
        vm.sendScanData("qr-1")
        await(vm.success)
        assertNull(vm.error.value)
    }

    @Test
    fun screensEventsPageLoadsAndRefreshStatesReachTheirChannels() = runBlocking {
        // Loads the labels from StandInData.analytics, so LOGIN maps to "Login" and Verify_End to
        // "Verify End" below.
        AnalyticsTrackerImpl(prefs).track(Gson().toJson(StandInData.analytics))
        val vm = loginViewModel()
        vm.logScreen("LOGIN")
        // Each channel below is observed through a fresh instance, so the test expects items sent
        // through one instance to reach another. first skips other items, and withTimeout fails
        // the test after 5 s.
        withTimeout(5000) { ScreensChannelImpl().observeScreens().first { it == Screens("Login") } }
        vm.logEvent("Verify_End", true)
        // Verify_End becomes event "Verify End" in category Account with an empty label.
        withTimeout(5000) { EventBus().observeEvents().first { it == Events("Account", "Verify End", "") } }
        vm.trackWebViewLoading("${base}signin", "LOGIN", "Login_Start")
        withTimeout(5000) { AnalyticsEventQueue().observeAnalytics().first { it.loadingEvent == "Login_Start" } }
        // The error is reported straight to the tracker, and the first state observed must carry
        // the event name given here.
        RefreshTokenTracker(TrackRefreshTokenEvents()).notifyError("refresh_token_revoke", "1024", "ended")
        val state = withTimeout(5000) { TrackRefreshTokenEvents().observeTrackRefreshToken().first() }
        assertEquals("refresh_token_revoke", state.eventName)
    }
}
