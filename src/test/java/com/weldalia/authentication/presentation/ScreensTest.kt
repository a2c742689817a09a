/*
 * Drives the SDK's screens end to end under Robolectric against StandInServer. AuthManager or a
 * screen's start method asks the host activity to start a screen, started() builds that screen
 * from the intent, and the helpers fetch the loaded page and feed its redirect back to the
 * WebViewClient. Listener callbacks are recorded as strings in calls and mappingResults, so each
 * test compares the whole order of outcomes in one assertion. setUp must point the SDK at the
 * server and call AppContextHolder.init before anything reads ServiceLocator, then set the config
 * URL and client id. Beyond login, register and recovery, the tests cover the JavaScript bridge,
 * mapping, the offline error, QR login and the account authenticator service.
 */
package com.weldalia.authentication.presentation

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginActivity
import com.weldalia.authentication.presentation.qr.CapturePortraitActivity
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.service.silentlogin.SilentLoginService
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginWebInterface
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.AppContextHolder
import com.weldalia.trueidsdk.internal.ServiceLocator
import com.weldalia.trueidsdk.standin.StandInData
import com.weldalia.trueidsdk.standin.StandInServer
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * These are getters, so each read returns the current application and the storage that
     * ServiceLocator holds at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = ServiceLocator.getStorage()
    private val calls = mutableListOf<String>()
    /**
     * A plain activity, created on first use after setUp, that starts every screen. started()
     * reads the next intent it was asked to start.
     */
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /**
     * Each callback becomes one string, for example "code <loginCode>" or "error <message>", so a
     * test can assert the full sequence at once.
     */
    private val listener = object : AuthRegisterActionListener {
        override fun onLoginSuccess() { calls += "success" }
        override fun onLoginError(message: String?) { calls += "error $message" }
        override fun onLoginCancel() { calls += "cancel" }
        override fun onRetrievedLoginCode(loginCode: String?) { calls += "code $loginCode" }
    }

    private val mappingResults = mutableListOf<String>()
    private val mappingListener = object : IdentificationListener {
        override fun onMappingAlready() { mappingResults += "already" }
        override fun onMappingSuccess() { mappingResults += "success" }
        override fun onMappingFailed(error: String?) { mappingResults += "failed $error" }
        override fun onMappingCancel() { mappingResults += "cancel" }
    }

    @Before
    fun setUp() {
        val base = StandInServer.pointSdkAtIt()
        setUpHostApp(app)
        AppContextHolder.init(app)
        // Both reads throw their values away. They run before the main looper is idled below, so
        // any work queued by setup finishes before the config URL and client id are set.
        ServiceLocator.getAuthPreferences().language
        session.name
        shadowOf(Looper.getMainLooper()).idle()
        // The config URL is built from the base URL that pointSdkAtIt returned.
        ServiceLocator.getConfigsModelRepository().setConfigUrl(StandInData.config(base))
        ServiceLocator.getAuthPreferences().clientId = "client-1"
    }

    /** The activity that the last start(...) asked the system for, created and resumed. */
    private inline fun <reified T : Activity> started(): T =
        Robolectric.buildActivity(T::class.java, shadowOf(host).nextStartedActivity).setup().get()

    /**
     * Initialises AuthManager with the host, sets auto login, then calls the entry point for the
     * function. Any function other than LOGIN or REGISTER, such as FORGOT_PASSWORD, goes to
     * recovery. Returns the activity built from the intent that the call started.
     */
    private fun openAuth(function: OpenFunction, autoLogin: Boolean = true): AuthWebViewActivity {
        AuthManager.initial(host)
        AuthManager.isAutoLogin = autoLogin
        when (function) {
            OpenFunction.LOGIN -> AuthManager.login(listener)
            OpenFunction.REGISTER -> AuthManager.register(listener)
            else -> AuthManager.recovery(listener)
        }
        return started()
    }

    /**
     * Runs the full login and waits until exactly one "success" has arrived and the screen is
     * finishing. It then clears calls, so later assertions see only their own callbacks.
     */
    private fun signIn() {
        val activity = openAuth(OpenFunction.LOGIN)
        browse(activity)
        waitFor("signed in") { calls == listOf("success") && activity.isFinishing }
        calls.clear()
    }

    @Test
    fun loginPageCodeIsExchangedAndTheSessionStored() {
        signIn()
        assertEquals(StandInData.ACCOUNT, session.profile?.payload?.sub)
        assertTrue(session.name.isNotEmpty() && session.email.isNotEmpty())
    }

    @Test
    fun closeButtonCancelsTheLogin() {
        val activity = openAuth(OpenFunction.LOGIN)
        activity.findViewById<View>(R.id.btnClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing reports only a cancel, with no error or success, and the screen finishes.
        assertEquals(listOf("cancel"), calls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerHandsOnTheLoginCodeWithoutAutoLoginAndSignsInWithIt() {
        // With auto login off, the register redirect's login code goes to onRetrievedLoginCode
        // instead of signing in. The regex expects 36 characters of lowercase hex and dashes,
        // which is UUID-shaped.
        browse(openAuth(OpenFunction.REGISTER, autoLogin = false))
        waitFor("login code") { calls.isNotEmpty() }
        assertTrue(calls.toString(), calls.single().matches(Regex("code [0-9a-f-]{36}")))
        calls.clear()

        // The same register flow run again with auto login on: this time the redirect signs in and
        // stores StandInData.ACCOUNT as the profile subject.
        browse(openAuth(OpenFunction.REGISTER))
        waitFor("signed in") { calls == listOf("success") }
        assertEquals(StandInData.ACCOUNT, session.profile?.payload?.sub)
    }

    @Test
    fun recoverySignsInWithItsLoginCode() {
        val webView = webViewOf(openAuth(OpenFunction.FORGOT_PASSWORD))
        val redirect = pageRedirect(webView)
        // The redirect is checked before it is fed to the client, and the assertion message shows
        // any unexpected redirect.
        assertTrue(redirect, redirect.startsWith("trueid://forgotpassword_success?"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        waitFor("signed in") { calls == listOf("success") }
    }

    @Test
    fun bridgeLoginCompleteSignsInAndHandleButtonHidesTheButtons() {
        val activity = openAuth(OpenFunction.LOGIN)
        val webView = webViewOf(activity)
        // The redirect's query, URL-decoded, is the JSON that the bridge's loginComplete accepts.
        val json = java.net.URLDecoder.decode(pageRedirect(webView), "UTF-8").substringAfter("?")
        // The page has started, so the bridge answers it: its host is in the config's whitelist.
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        val bridge = shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface") as SilentLoginWebInterface

        // A value of "0" for each button hides that button. The change is checked only after the
        // looper has idled, because that is when it runs.
        bridge.handleButton("""{"back_btn":"0","close_btn":"0"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnBack).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnClose).visibility)

        bridge.loginComplete(json)
        waitFor("signed in") { calls == listOf("success") }
    }

    @Test
    fun mappingSucceedsWithTheSessionAndCloseCancelsIt() {
        signIn()
        // thaiIdLinked is cleared before mapping; with it cleared, the expected outcome is
        // onMappingSuccess.
        StandInData.thaiIdLinked.clear()
        MappingWebViewActivity.start(host, mappingListener)
        browse(started<MappingWebViewActivity>())
        waitFor("mapped") { mappingResults.isNotEmpty() }
        assertEquals(listOf("success"), mappingResults)
        mappingResults.clear()

        // Pressing close on a second mapping screen records only "cancel".
        MappingWebViewActivity.start(host, mappingListener)
        started<MappingWebViewActivity>().findViewById<View>(R.id.btnClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cancel"), mappingResults)
    }

    @Test
    fun withoutInternetTheMappingAndLoginScreensReportAnError() {
        // Saves the current port so the finally block can restore it for the tests that follow.
        val port = System.getProperty("trueid.connectivity.port")
        // The connectivity check meets a closed port.
        System.setProperty("trueid.connectivity.port", java.net.ServerSocket(0).use { it.localPort }.toString())
        try {
            MappingWebViewActivity.start(host, mappingListener)
            started<MappingWebViewActivity>()
            // Without a reachable connectivity port, mapping fails with "No internet access."
            // before any page is browsed. The login screen then reports an error with the same
            // message.
            waitFor("mapping closed") { mappingResults.isNotEmpty() }
            assertEquals(listOf("failed No internet access."), mappingResults)

            openAuth(OpenFunction.LOGIN)
            waitFor("login closed") { calls.isNotEmpty() }
            assertEquals(listOf("error No internet access."), calls)
        } finally {
            System.setProperty("trueid.connectivity.port", port)
        }
    }

    @Test
    fun scannedQrCodeIsConfirmedAndSentWithTheSession() {
        signIn()
        val results = mutableListOf<String>()
        QrLoginActivity.start(host, object : QrCodeLoginListener {
            override fun onSuccess() { results += "success" }
            override fun onError(error: String?) { results += "error $error" }
            override fun onCancel() { results += "cancel" }
        })
        val qr = started<QrLoginActivity>()
        // QrLoginActivity starts the scanner for a result. The same intent builds
        // CapturePortraitActivity here and is also passed back with the result.
        val scan = shadowOf(qr).nextStartedActivityForResult
        // The scanner shows the view that its capture manager drives, with the config's prompt.
        val scanner = Robolectric.buildActivity(CapturePortraitActivity::class.java, scan.intent).create().get()
        val shown = scanner.findViewById<DecoratedBarcodeView>(R.id.barcodeScanner)
        assertEquals("Scan the QR code shown on the other device", shown.statusView.text.toString())

        // A RESULT_OK carrying SCAN_RESULT "qr-1" brings up a confirm dialog. Pressing
        // buttonConfirm sends the code with the signed-in session, and success finishes the QR
        // activity.
        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "qr-1"))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        waitFor("sent") { results.isNotEmpty() }
        assertEquals(listOf("success"), results)
        assertTrue(qr.isFinishing)
    }

    @Test
    fun authenticatorAddsTheAccountAndAnswersForIt() {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER")
        // Binding with the authenticator action returns the binder, and asInterface wraps it so
        // the test can call the authenticator directly.
        val binder = Robolectric.setupService(SilentLoginService::class.java)
            .onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))
        val authenticator = IAccountAuthenticator.Stub.asInterface(binder)
        val answers = mutableListOf<Bundle>()
        // Every answer is added to answers, and an error adds an empty Bundle. This keeps the
        // count of answers right while the assertions below read only default values from it.
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { answers += value }
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) { answers += Bundle() }
        }
        val type = app.getString(R.string.trueid_silent_login_account_type)
        // addAccount answers with an intent for SilentLoginActivity. Running that activity is what
        // adds the account and produces the second answer.
        authenticator.addAccount(response, type, "Full access", null, Bundle())
        val intent = answers.removeAt(0).getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        Robolectric.buildActivity(SilentLoginActivity::class.java, intent).setup()

        val account = AccountManager.get(app).getAccountsByType(type).single()
        // The account is named "TRUEID" and has an empty auth token for "Full access".
        assertEquals(Account("TRUEID", type), account)
        assertEquals("", AccountManager.get(app).peekAuthToken(account, "Full access"))
        assertTrue(answers.removeAt(0).getBoolean("IS_ADDING_ACCOUNT"))
        authenticator.hasFeatures(response, account, arrayOf("any"))
        // The default is true, so the assertion passes only if KEY_BOOLEAN_RESULT is present and
        // false.
        assertEquals(false, answers.single().getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true))
    }
}
