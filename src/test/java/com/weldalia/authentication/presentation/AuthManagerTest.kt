package com.weldalia.authentication.presentation

import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.lifecycle.ViewModelProvider
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.javascript.JavaScriptHandler
import com.weldalia.authentication.logging.AuthLogTree
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginWebInterface
import com.weldalia.trueidsdk.internal.SdkFlags
import com.weldalia.trueidsdk.internal.ServiceLocator
import com.weldalia.trueidsdk.standin.StandInData
import com.weldalia.trueidsdk.standin.StandInServer
import java.net.URI
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A plain AppCompat activity serving as the context and as the lifecycle owner.
 */
class HostActivity : AppCompatActivity()

/** The host's handler for the page's handleJavaScript calls, named in its manifest's meta-data. */
class EchoHandler : JavaScriptHandler {
    /**
     * Prefixes "echo:", so "ping-3" comes back as "echo:ping-3", which the meta-data test expects
     * inside the evaluated script.
     */
    override fun handleJavaScript(params: String, callback: (String) -> Unit) = callback("echo:$params")
}

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {
    private val base = StandInServer.pointSdkAtIt()
    /**
     * Accepts appends from callback threads while the test thread reads it.
     */
    private val results = CopyOnWriteArrayList<String>()
    /**
     * Kept as a field so resumingTheLifecycleOwnerVerifiesTheSession can pause and resume this
     * same activity.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java)
    private lateinit var host: HostActivity
    /**
     * Getters, so each access asks ServiceLocator again instead of keeping a copy.
     */
    private val session get() = ServiceLocator.getStorage()
    private val preferences get() = ServiceLocator.getAuthPreferences()

    @Before
    fun startUp() {
        val app = RuntimeEnvironment.getApplication()
        setUpHostApp(app)
        host = controller.setup().get()
        AuthManager.initial(host)
        waitFor("config loaded") { preferences.configs?.apiGetTokenUrl?.startsWith(base) == true }
    }

    /** AuthManager.login, with the test playing the browser on the stand-in's sign-in page. */
    private fun login() {
        // Any error or cancel is recorded too, so a failed login shows up in results while the
        // wait for "login" runs.
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() { results += "login" }
            override fun onLoginError(message: String?) { results += "login error $message" }
            override fun onLoginCancel() { results += "login cancel" }
        })
        browse(nextScreen())
        waitFor("logged in") { "login" in results }
        // Clearing leaves each test's exact-list assertions to see only what happens after
        // sign-in.
        results.clear()
    }

    /** AuthManager.login with a listener that ignores the outcome; gives the screen's web view once it loads. */
    private fun signInPage(): WebView {
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() {}
            override fun onLoginError(message: String?) {}
            override fun onLoginCancel() {}
        })
        // Waits for the first load request, so callers can read the query from lastLoadedUrl.
        val webView = webViewOf(nextScreen())
        waitFor("page requested") { shadowOf(webView).lastLoadedUrl != null }
        return webView
    }

    private fun nextScreen(): AuthWebViewActivity =
        Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

    private fun expiredToken(): String {
        // Encodes one URL-safe Base64 part without padding, as a JWT segment is written.
        fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
        // The expiry lies one hour in the past, in seconds: at 5000 s it gives 1400.
        val exp = System.currentTimeMillis() / 1000 - 3600
        return part("""{"alg":"none"}""") + "." + part("""{"aud":"a","iss":"$base","sub":"1001","exp":$exp}""") + ".x"
    }

    private val verifyListener = object : SelfVerifyListener {
        override fun onVerifySuccess(accessToken: String) { results += "verified $accessToken" }
        override fun onVerifyError(message: String?) { results += "verify error $message" }
    }

    @Test
    fun initialLoadsTheConfigErrorCodesAndKeys() {
        assertTrue(preferences.configs!!.apiJwkUrl.startsWith(base))
        // Waits until the error codes differ from the "{}" placeholder and a JWK load time has
        // been stored.
        waitFor("error codes and keys") { preferences.errorCode != "{}" && preferences.lastJwkLoadedTime > 0 }
    }

    @Test
    fun configurationSettersReachTheSignInRequest() {
        AuthManager.setClientId("client-7")
        AuthManager.setLanguage("en")
        AuthManager.setFlow("flow-7")
        AuthManager.setScope(listOf("openid", "profile"))
        assertEquals("client-7", AuthManager.getClientId())
        val webView = signInPage()
        val query = URI(shadowOf(webView).lastLoadedUrl).query
        // The scope list is joined with a comma, so ["openid","profile"] gives
        // scope=openid,profile. URI.getQuery decodes escapes, so an encoded comma still matches
        // this exact pair after the split on "&".
        listOf("client_id=client-7", "lang=en", "flow=flow-7", "scope=openid,profile").forEach {
            assertTrue("$it in $query", it in query.split("&"))
        }
    }

    @Test
    fun loginStoresTheSessionThatTheGettersGive() {
        login()
        assertTrue(AuthManager.isLoggedIn())
        // The session keeps the access token in name and the refresh token in email.
        assertEquals(session.name, AuthManager.getAccessToken())
        assertEquals(session.email, AuthManager.getRefreshToken())
        assertTrue(AuthManager.getExpireIn() > 0)
    }

    @Test
    fun selfVerifyGivesTheValidTokenAndAsksToLoginWhenLoggedOut() {
        login()
        AuthManager.selfVerify(verifyListener)
        waitFor("verified") { results.isNotEmpty() }
        assertEquals(listOf("verified ${session.name}"), results)

        AuthManager.logout()
        waitFor("logged out") { !AuthManager.isLoggedIn() }
        results.clear()
        AuthManager.selfVerify(verifyListener)
        // No wait before the assertion: when logged out, the error is delivered during the
        // selfVerify call itself.
        assertEquals(listOf("verify error Please login before using function."), results)
    }

    @Test
    fun profileComesFromTheServerAndStaysCached() {
        login()
        AuthManager.getProfile(object : ProfileListener {
            override fun onSuccess(model: ProfileModel) { results += "profile ${model.more?.displayName}" }
            override fun onError(message: String?) { results += "profile error $message" }
        })
        AuthManager.getProfileJson(object : ProfileJsonListener {
            override fun onSuccess(json: String) { results += "json $json" }
            override fun onError(message: String?) { results += "json error $message" }
        })
        // Each listener appends once, so two entries mean both answered.
        waitFor("profile and json") { results.size == 2 }
        val displayName = StandInData.profile(StandInData.ACCOUNT)["display_name"]
        assertTrue(results.toString(), "profile $displayName" in results)
        // The uid is matched as a bare number, without quotes, in the JSON.
        assertTrue(results.toString(), results.any { it.startsWith("json {") && "\"uid\":${StandInData.ACCOUNT}" in it })
        // After getProfile the cache must hold the same display name.
        assertEquals(displayName, AuthManager.getProfileCache()?.more?.displayName)
    }

    @Test
    fun forceRefreshNeedsTheConfiguredKeyAndReportsItsState() {
        login()
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) {}
            override fun onReceiveEvent(events: Events) {}
            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) {}
            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) {
                results += "state ${refreshTokenModel.eventName}"
            }
        })
        val refreshListener = object : RefreshTokenListener {
            override fun onSuccess() { results += "refreshed" }
            override fun onError(error: String?) { results += "refresh error $error" }
        }
        AuthManager.forceRefreshToken("wrong", refreshListener)
        // Asserted right after the call, so the rejected key is reported during the call itself.
        assertEquals(listOf("refresh error (1403006) Invalid secret key."), results)
        results.clear()

        // The accepted form is "key:" followed by the configured key.
        AuthManager.forceRefreshToken("key:" + StandInServer.FORCE_REFRESH_KEY, refreshListener)
        // Success needs both the listener callback and the analytics state event
        // refresh_token_success.
        waitFor("refreshed and reported") { "refreshed" in results && "state refresh_token_success" in results }
    }

    @Test
    fun qrDataIsSentWithTheSession() {
        login()
        AuthManager.sendQrData("""{"qr":"1"}""", object : QrCodeLoginListener {
            override fun onSuccess() { results += "qr" }
            override fun onError(error: String?) { results += "qr error $error" }
            override fun onCancel() { results += "qr cancel" }
        })
        waitFor("qr answered") { results.isNotEmpty() }
        // An exact list, so any error or cancel entry fails the test.
        assertEquals(listOf("qr"), results)
    }

    @Test
    fun bindingReportsToItsListenerThroughTheLifecycleOwner() {
        login()
        // Registers the activity before binding; the test expects the result to reach the listener
        // through it.
        AuthManager.addLifecycleOwner(host)
        AuthManager.bindingTrueMoney(object : BindingTrueMoneyListener {
            override fun onBindingSuccess() { results += "bound" }
            override fun onBindingAlready() { results += "already" }
            override fun onBindingError(message: String?) { results += "binding error $message" }
        })
        waitFor("binding answered") { results.isNotEmpty() }
        assertEquals(listOf("bound"), results)
    }

    @Test
    fun logoutEndsTheSession() {
        login()
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() { results += "logged out" }
        })
        waitFor("logged out") { "logged out" in results }
        assertFalse(AuthManager.isLoggedIn())
        // Logout leaves no access token behind, not just a false isLoggedIn.
        assertNull(AuthManager.getAccessToken())
    }

    @Test
    fun aSessionRevokedByTheServerReachesTheSingleSignOnListener() {
        login()
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() { results += "sso" }
            override fun onRevoke() { results += "revoked" }
        })
        // With an expired token and "revoked" as the refresh token, the test expects selfVerify to
        // end in onRevoke and a logged-out state.
        session.name = expiredToken()
        session.email = "revoked"
        AuthManager.selfVerify(verifyListener)
        waitFor("revoked") { "revoked" in results }
        assertFalse(AuthManager.isLoggedIn())
    }

    @Test
    fun debuggingAndTheLogTreeReachTheSdk() {
        AuthManager.setDebugging(true)
        // setDebugging writes the global SdkFlags.enabled.
        assertTrue(SdkFlags.enabled)
        AuthManager.setAuthLogTree(object : AuthLogTree {
            override fun recordHandledException(exception: Exception, attributes: Map<String, String>) {
                results += "logged ${exception.message}"
            }
        })
        // A web page error that the web view client reports.
        val webView = WebView(host)
        // The client is called directly with a main-frame request and a host-lookup error; the log
        // tree must receive one exception with this exact message.
        AuthWebViewClient(object : AuthWebViewClient.AuthCallback {
            override fun onRedirect(path: String, query: String) {}
            override fun onPageStarted(url: String?) {}
            override fun onPageFinished(url: String?) {}
            override fun onReceivedError(errorCode: Int, description: String) {}
            override fun onReceivedSslError(handler: android.webkit.SslErrorHandler?, error: android.net.http.SslError) {}
        }).onReceivedError(webView, pageRequest(mainFrame = true), hostLookupError)
        // Resets the global flag before asserting, so a failing assertion does not leave debugging
        // on.
        AuthManager.setDebugging(false)
        assertEquals(listOf("logged AuthModule(BaseAuthWebViewClient)"), results)
    }

    @Test
    fun biometricsFollowTheDevice() {
        // Robolectric's device reports a usable biometric sensor.
        assertEquals(BiometricInfo.SUCCESS, AuthManager.checkBioInfo())
        // Without login, biometrics start off, and clearEasyLogin keeps them off.
        assertFalse(AuthManager.isBiometricEnabled())
        AuthManager.clearEasyLogin()
        assertFalse(AuthManager.isBiometricEnabled())
    }

    @Test
    fun enablingBiometricsStoresASilentTokenThatDisablingRevokes() {
        login()
        val listener = object : BiometricAuthenticationListener {
            override fun onBioAuthError(errorCode: Int, errString: CharSequence) { results += "error $errString" }
            override fun onBioAuthFailed() { results += "failed" }
            override fun onBioAuthSucceeded() { results += "succeeded" }
            override fun onBioAuthCanceled() { results += "canceled" }
        }
        AuthManager.setBiometricEnabled(true, listener)
        // Runs pending main-thread work so the prompt and its view model exist before the callback
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        // The user's finger: the prompt's callback is told that authentication succeeded.
        val prompt = ViewModelProvider(host)[BiometricViewModel::class.java]
        // getClientCallback is not public, so reflection with setAccessible reaches the callback
        // the SDK registered.
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback")
            .apply { isAccessible = true }.invoke(prompt) as BiometricPrompt.AuthenticationCallback
        // AuthenticationResult has no public constructor; one is built with a null crypto object
        // and the biometric result type.
        callback.onAuthenticationSucceeded(
            BiometricPrompt.AuthenticationResult::class.java
                .getDeclaredConstructor(BiometricPrompt.CryptoObject::class.java, Int::class.javaPrimitiveType)
                .apply { isAccessible = true }
                .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        )
        waitFor("token stored") { results.isNotEmpty() }
        assertEquals(listOf("succeeded"), results)
        // Success must leave biometrics switched on; the listener alone is not enough.
        assertTrue(AuthManager.isBiometricEnabled())

        AuthManager.setBiometricEnabled(false, listener)
        // Disabling revokes the token asynchronously, so the test waits for the flag to drop.
        waitFor("token revoked") { !AuthManager.isBiometricEnabled() }
    }

    @Test
    fun thePageReachesTheHandlerThatTheHostNamesInItsMetaData() {
        // Adds the handler's class name to the app's meta-data under the key the SDK reads,
        // creating the Bundle when none exists.
        val app = shadowOf(host.packageManager).getInternalMutablePackageInfo(host.packageName).applicationInfo
        app.metaData = (app.metaData ?: Bundle()).apply {
            putString("com.weldalia.trueidsdk.JavaScriptHandler", EchoHandler::class.java.name)
        }
        val webView = signInPage()
        // Robolectric's web view does not run the page, so the test fires onPageStarted itself
        // before asking for the bridge.
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        val bridge = shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface") as SilentLoginWebInterface
        bridge.handleJavaScript("ping-3")
        waitFor("answered") { shadowOf(webView).lastEvaluatedJavascript != null }
        // The handler's reply is passed back quoted, as the argument of evaluateFunctionAAA.
        assertEquals("javascript:evaluateFunctionAAA('echo:ping-3')", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun resumingTheLifecycleOwnerVerifiesTheSession() {
        login()
        AuthManager.addLifecycleOwner(host)
        val expired = expiredToken()
        session.name = expired
        // Pausing and resuming the registered owner triggers verification; the expired token must
        // then be replaced.
        controller.pause().resume()
        waitFor("refreshed on resume") { session.name != expired }
        // The replacement keeps the three-part JWT form.
        assertEquals(3, session.name!!.split('.').size)
    }
}
