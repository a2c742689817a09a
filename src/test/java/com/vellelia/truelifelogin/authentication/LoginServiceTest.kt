package com.vellelia.truelifelogin.authentication

import com.weldalia.authentication.presentation.setUpHostApp
import android.app.AlertDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens
import com.weldalia.authentication.presentation.browse
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.waitFor
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.ServiceLocator
import com.weldalia.trueidsdk.standin.StandInData
import com.weldalia.trueidsdk.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

// AuthManager's start-up collectors outlive the test and drain the SDK's analytics channels: a
// sandbox of its own (a different instrumentation) keeps them from the other tests.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.vellelia.truelifelogin"])
class LoginServiceTest {

    /** An old host app: its activity is the service's listener. */
    class Host : AppCompatActivity(), LoginServiceListener {
        /**
         * Keeps only the latest arguments per callback name, so a callback that fires twice
         * overwrites its earlier entry; tests read the positions back by destructuring the list.
         */
        val calls = mutableMapOf<String, List<Any?>>()
        /**
         * A no-argument callback such as onCanceled stores an empty list, so its presence can
         * still be tested with "in".
         */
        private fun got(name: String, vararg args: Any?) { calls[name] = args.toList() }

        override fun onCreate(savedInstanceState: Bundle?) {
            // AppCompatActivity requires an AppCompat theme, and it has to be set before
            // super.onCreate builds the window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat)
            super.onCreate(savedInstanceState)
        }

        /**
         * Records the payload and the expiry in that order, e.g. [json, 3600], which
         * loginReportsThePayloadOfTheNewToken destructures.
         */
        override fun onLoginSuccess(json: String?, expiresSecond: Int) = got("onLoginSuccess", json, expiresSecond)
        override fun onLoginError(msg: String?) = got("onLoginError", msg)
        override fun onLogoutRespond(isSuccess: Boolean, json: String?) = got("onLogoutRespond", isSuccess, json)
        override fun onRefreshAccessToken(isSuccess: Boolean) = got("onRefreshAccessToken", isSuccess)
        override fun onCanceled() = got("onCanceled")
        override fun onFindTrueIDApp(isFound: Boolean) = got("onFindTrueIDApp", isFound)
        override fun onMappingAlready(msg: String?) = got("onMappingAlready", msg)
        override fun onMappingSuccess(msg: String?) = got("onMappingSuccess", msg)
        override fun onMappingFailed(msg: String?) = got("onMappingFailed", msg)
        override fun onRegisterSuccess(loginCode: String?, clientId: String?) = got("onRegisterSuccess", loginCode, clientId)
        override fun onRegisterError(errorMessage: String?) = got("onRegisterError", errorMessage)
        override fun onForgotSuccess(loginCode: String?, clientId: String?) = got("onForgotSuccess", loginCode, clientId)
        override fun onForgotError(errorObject: String?) = got("onForgotError", errorObject)
        override fun onGetInfoSuccess(json: String?, expiresSecond: Int) = got("onGetInfoSuccess", json, expiresSecond)
        override fun onGetInfoFailed(errorMessage: String?) = got("onGetInfoFailed", errorMessage)
        override fun onReceivedScreen(screens: Screens?) = got("onReceivedScreen", screens)
        override fun onReceivedEvent(events: Events?) = got("onReceivedEvent", events)
        override fun onRefreshAccessTokenFailed(errorMessage: String?) = got("onRefreshAccessTokenFailed", errorMessage)
        override fun onRevokeAlready() = got("onRevokeAlready")
    }

    private lateinit var host: Host
    private lateinit var service: LoginService
    /**
     * Written by the inline listeners of single tests; JUnit builds a new test instance per
     * method, so it starts empty each time.
     */
    private val results = mutableMapOf<String, Any?>()

    @Before
    fun setUp() {
        // Called first, before anything else in the test touches the SDK.
        val base = StandInServer.pointSdkAtIt()
        val app = RuntimeEnvironment.getApplication()
        setUpHostApp(app)
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // The host is passed as the listener, so every callback lands in host.calls.
        service = LoginService(host, listOf("openid"), "app://signed-in", SDKEnvironment.PRODUCTION)
        service.setClientId("client-1")
        // Blocks until the configs show a non-empty keySC. Tests that never sign in, such as the
        // install-dialog test, rely on this wait alone.
        waitFor("the config") { ServiceLocator.getConfigsModelRepository().getConfigs().keySC.isNotEmpty() }
    }

    /**
     * Hands done to waitFor under one fixed label.
     */
    private fun until(done: () -> Boolean) = waitFor("a result", done)

    /** Plays the browser for the sign-in screen that the host was sent to. */
    private fun browse() =
        browse(Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get())

    /**
     * Returns only after browse has driven the sign-in page and onLoginSuccess was recorded, so
     * every later step starts with a stored session.
     */
    private fun signIn() {
        service.login("en", "13.75", "100.50", true)
        browse()
        until { "onLoginSuccess" in host.calls }
    }

    @Test
    fun loginReportsThePayloadOfTheNewToken() {
        signIn()
        // The entry holds [json, expiresSecond], so payload is the new token's payload JSON and
        // expires must be 3600.
        val (payload, expires) = host.calls.getValue("onLoginSuccess")
        assertTrue(payload as String, payload.contains("\"sub\":\"${StandInData.ACCOUNT}\""))
        assertEquals(3600, expires)
        assertTrue(service.isLogin())
    }

    @Test
    fun registerWithoutAutoLoginHandsBackTheLoginCode() {
        // Passes an empty string and false as the last two arguments, the case the test's name
        // describes, so the outcome is a login code through onRegisterSuccess.
        service.register("en", "13.75", "100.50", "", false)
        browse()
        until { "onRegisterSuccess" in host.calls }
        val (loginCode, clientId) = host.calls.getValue("onRegisterSuccess")
        assertTrue(!(loginCode as String?).isNullOrEmpty())
        // The client id handed back must be the one setUp gave with setClientId.
        assertEquals("client-1", clientId)
    }

    @Test
    fun selfVerifyGivesTheSessionsToken() {
        signIn()
        service.selfVerify(object : VerifyListener {
            override fun onVerifySuccess(accessToken: String) { results["token"] = accessToken }
            override fun onVerifyFailed(message: String?) { results["error"] = message }
        })
        until { results.isNotEmpty() }
        // The verified token must equal the access token the service holds after signIn.
        assertEquals(service.getAccessToken(), results["token"])
    }

    @Test
    fun forceRefreshNeedsTheConfiguredKeyAndGivesTheRefreshedToken() {
        signIn()
        val listener = object : TrueIDInterface.RefreshTokenListener {
            override fun onSuccess(accessToken: String) { results["token"] = accessToken }
            override fun onError(message: String) { results["error"] = message }
        }
        // The wrong key must fail with code 1403006.
        service.forceRefresh("wrong", listener)
        until { "error" in results }
        assertEquals("(1403006) Invalid secret key.", results["error"])
        // results still holds the "error" entry from the wrong key, so the wait checks for "token"
        // rather than for a non-empty map.
        service.forceRefresh(StandInServer.FORCE_REFRESH_KEY, listener)
        until { "token" in results }
        assertEquals(service.getAccessToken(), results["token"])
    }

    @Test
    fun profileMoreReportsTheProfileJson() {
        signIn()
        service.getProfileMore()
        // Waits for either outcome so that a failure also ends the wait; getValue then throws if
        // only onGetInfoFailed arrived, which fails the test.
        until { "onGetInfoSuccess" in host.calls || "onGetInfoFailed" in host.calls }
        val (json, expires) = host.calls.getValue("onGetInfoSuccess")
        assertTrue(json as String, json.contains(StandInData.ACCOUNT))
        assertEquals(3600, expires)
    }

    @Test
    fun logoutEndsTheSessionAndReportsSuccess() {
        signIn()
        service.logout()
        until { "onLogoutRespond" in host.calls }
        // Success with a null json argument: [true, null].
        assertEquals(listOf(true, null), host.calls["onLogoutRespond"])
        assertFalse(service.isLogin())
    }

    @Test
    fun bindingReportsTheAccessToken() {
        signIn()
        // The host activity is passed as the first argument alongside the binding id.
        service.bindingTrueMoney(host, "binding-1", object : TrueIDInterface.BindingTrueMoneyListener {
            override fun onBindingSuccess(accessToken: String?) { results["token"] = accessToken }
            override fun onBindingError(message: String?) { results["error"] = message }
        })
        until { results.isNotEmpty() }
        assertEquals(service.getAccessToken(), results["token"])
    }

    @Test
    fun callTrueIdAppOffersTheInstallWhenTheAppIsMissing() {
        // No sign-in first; in the Robolectric sandbox the app is not found, so an AlertDialog
        // offering the install appears.
        service.callTrueIDApp()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog text is compared with the string resource, not a literal.
        assertEquals(host.getString(R.string.trueid_install_app), shadowOf(dialog).message)
    }

    @Test
    fun authTokensManagerHandsTheCurrentTokenToItsCallback() {
        signIn()
        // A new AuthTokensManager on the same host reads the session that signIn stored.
        AuthTokensManager(host).get(object : AuthTokensManager.AuthCallback {
            override fun onSuccess(accessToken: String) { results["token"] = accessToken }
            override fun onRevoke() { results["revoked"] = true }
        })
        until { results.isNotEmpty() }
        assertEquals(service.getAccessToken(), results["token"])
    }
}
