/*
 * Hosts the login and registration web flow in a WebView and reports its outcome to a
 * caller-supplied listener. start stores the listener and optional social-login service in
 * companion fields, then launches the activity with the open function and auto-login flag as
 * extras. When the base class hands over the WebView, the activity subscribes to the view model,
 * asks it to build the web request, and installs a JavaScript bridge that forwards page events
 * into this activity or the view model. A login result can arrive through the bridge or through a
 * protocol redirect, and only the first of them is processed. The view model's outcome signals
 * then notify the listener and close the screen.
 */
package com.weldalia.authentication.presentation.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ButtonCommandModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.NextFunction
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.SilentLoginEventListener
import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.SocialLoginService
import com.weldalia.authentication.social.model.SocialAuthParams
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.AuthWebViewModel
import com.weldalia.trueidsdk.internal.ConfigsModelRepository
import com.weldalia.trueidsdk.internal.ViewModelFactoryProvider
import com.weldalia.trueidsdk.internal.ViewModelStoreProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import timber.log.Timber

class AuthWebViewActivity : BaseAuthWebView() {

    companion object {
        /**
         * Kept in the companion so they outlive the Intent; each start call overwrites both, so
         * results go only to the listener of the most recent launch.
         */
        private var authListener: AuthActionListener? = null
        private var socialLoginService: SocialLoginService? = null
        /**
         * Set from outside by requestFinish and consumed in onResume, so a finish request takes
         * effect the next time this activity resumes, not immediately.
         */
        private var finishRequested = false

        fun start(
            context: Context?,
            openFunction: OpenFunction,
            authActionListener: AuthActionListener,
            socialLoginService: SocialLoginService? = null,
            autoLogin: Boolean = true
        ) {
            // With a null context start does nothing at all: the stored listener and service are
            // not replaced and no activity is launched.
            if (context != null) {
                authListener = authActionListener
                AuthWebViewActivity.socialLoginService = socialLoginService
                val intent = Intent(context, AuthWebViewActivity::class.java).apply {
                    // These extra keys must match the ones read back in onWebViewReady and
                    // onProtocolResult.
                    putExtra("key_auth_function", openFunction)
                    putExtra("key_auto_login", autoLogin)
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
                context.startActivity(intent)
            }
        }

        fun requestFinish() {
            finishRequested = true
        }
    }

    /**
     * Scoped to this activity; the instance is built by the function AuthViewModelProvider.
     */
    private val viewModel: AuthWebViewModel by ViewModelLazy(
        AuthWebViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(AuthViewModelProvider)
    )

    // Ensures the login result is only handled once
    private val loginInProgress = AtomicBoolean(false)
    private val configRepository: ConfigsModelRepository by lazy(ConfigsModelRepositoryProvider)

    override fun onWebViewReady(webView: WebView) {
        observeViewModel()
        // Observers are attached first so the settings and request results reach the UI; if the
        // open-function extra is missing or not an OpenFunction, no request is made and nothing is
        // loaded.
        viewModel.loadCustomSdkSettings()
        (intent.getSerializableExtra("key_auth_function") as? OpenFunction)?.let { openFunction ->
            viewModel.requestWebView(openFunction)
        }
        // Page scripts reach this bridge under the name AnalyticsWebInterface.
        webView.addJavascriptInterface(
            SilentLoginWebInterface(
                this,
                object : SilentLoginEventListener {
                    override fun onGetUrl(): String {
                        return currentUrl
                    }

                    // Bridge calls arrive off the UI thread, which is why runJavaScript and
                    // handleButtonCommand post their work with runOnUiThread.
                    override fun onCallJavaScript(script: String) {
                        runJavaScript(script)
                    }

                    override fun onHandleButton(command: String) {
                        handleButtonCommand(command)
                    }

                    override fun onError(exception: Exception, errorMap: Map<String, String>) {
                        AuthErrorReporter.recordException(exception, errorMap)
                    }

                    override fun onTrackScreen(screenName: String) {
                        onScreenChanged(screenName)
                    }

                    override fun onTrackEvent(screenName: String, eventName: String) {
                        trackEvent(screenName, eventName)
                    }

                    override fun onSocialAuth(
                        params: SocialAuthParams,
                        callbacks: SocialLoginCallbacks
                    ) {
                        // If start was given no social-login service, social auth requests are
                        // dropped and the callbacks are never invoked.
                        socialLoginService?.socialAuth(this@AuthWebViewActivity, params, callbacks)
                    }

                    override fun onLoginComplete(params: String) {
                        // The same flag guards the EXCHANGE_AUTH branch of onProtocolResult, so
                        // whichever path delivers a login result first wins and every later one is
                        // ignored.
                        if (loginInProgress.compareAndSet(false, true)) {
                            viewModel.handleLoginResponse(params)
                        }
                    }
                }
            ),
            "AnalyticsWebInterface"
        )
    }

    override fun onResume() {
        try {
            // The flag is cleared before finishing so one request closes the activity once; the
            // isFinishing check avoids a second finish.
            if (finishRequested && !isFinishing) {
                finishRequested = false
                finish()
            }
        } catch (exception: Exception) {
            val errorMap = mapOf(
                "Key" to "AuthWebViewActivity",
                "Value" to "onResume : ${exception.localizedMessage}"
            )
            AuthErrorReporter.recordException(Exception(exception.localizedMessage), errorMap)
        }
        // Runs after the check even when it threw, because the exception is caught and only
        // recorded.
        super.onResume()
    }

    override fun onBeforeClose() {
        lifecycleScope.launch { authListener?.onLoginCancel() }
    }

    override fun onProtocolResult(protocol: String, queryString: String, next: NextFunction?) {
        when (next) {
            NextFunction.EXCHANGE_AUTH -> {
                if (loginInProgress.compareAndSet(false, true)) {
                    viewModel.handleLoginResponse(queryString)
                }
            }
            NextFunction.EXCHANGE_CODE -> {
                // Defaults to true when the extra is absent, matching the default of start.
                val autoLogin = intent.getBooleanExtra("key_auto_login", true)
                viewModel.handleRegisterResponse(queryString, autoLogin)
            }
            else -> {}
        }
    }

    override fun onPageLoaded(url: String?) {
        // Hides the progress bar once a page finishes, independent of the view model's
        // loadingState.
        binding?.webViewProgressbar?.visibility = View.INVISIBLE
    }

    override fun onWebError(errorCode: Int, errorMessage: String) {
        AuthErrorReporter.recordExceptionWithAttribute(
            Exception("Authentication WebView error."),
            "onWebViewError",
            "$errorCode : $errorMessage"
        )
    }

    override fun onPageTracked(url: String, screen: String, event: String) {
        viewModel.trackWebViewLoading(url, screen, event)
    }

    override fun onSslErrorHandled(handler: SslErrorHandler?, error: SslError?) {
        // The load is cancelled before anything else, so the page never continues past a
        // certificate error; the dialog only informs the user.
        handler?.cancel()
        // No dialog is built for an activity that is closing, since it would have no usable
        // window.
        if (isFinishing || isDestroyed) return
        val builder = AlertDialog.Builder(this)
        // A null error or any value outside the listed cases gets the generic message.
        val message = when (error?.primaryError) {
            SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
            SslError.SSL_EXPIRED -> "The certificate has expired."
            SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
            SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
            SslError.SSL_DATE_INVALID -> "The certificate date is invalid."
            else -> "SSL Certificate error."
        }
        builder.setTitle("SSL Certificate Error")
        builder.setMessage(message)
        // The only button closes the activity, and setCancelable(false) blocks dismissing it any
        // other way, so the user must leave the flow.
        builder.setNegativeButton("Cancel") { _, _ ->
            finish()
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        try {
            // If the window token is already gone, show throws BadTokenException; it is recorded
            // instead of crashing.
            dialog.show()
        } catch (exception: WindowManager.BadTokenException) {
            val errorMap = mapOf(
                "Key" to "AuthWebViewActivity",
                "Value" to "onWebViewSslError : ${exception.message}"
            )
            AuthErrorReporter.recordException(Exception(exception.message), errorMap)
        }
    }

    override fun onScreenChanged(screen: String) {
        viewModel.logScreen(screen)
    }

    override fun onEventResult(event: String, isSuccess: Boolean) {
        viewModel.logEvent(event, isSuccess)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the social-login service complete a sign-in that was started in another activity.
        socialLoginService?.onActivityResult(requestCode, resultCode, data)
    }

    private fun trackEvent(screenName: String, eventName: String) {
        // Same tracking as onPageTracked, but uses the URL the WebView currently shows.
        viewModel.trackWebViewLoading(currentUrl, screenName, eventName)
    }

    private fun observeViewModel() {
        // A missing connection is reported to the listener as a login error after the toast.
        viewModel.noInternetMessage.observe(this) { message ->
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            lifecycleScope.launch { authListener?.onLoginError(message) }
            finish()
        }
        viewModel.webViewRequestData.observe(this) { webViewRequestModel ->
            Timber.i("(AuthModule) request : $webViewRequestModel")
            binding?.webView?.loadUrl(webViewRequestModel.url, webViewRequestModel.header)
        }
        viewModel.sessionState.observe(this) { state ->
            binding?.btnClose?.visibility = state!!
        }
        viewModel.loadingState.observe(this) { state ->
            binding?.webViewProgressbar?.visibility = state!!
        }
        // Each terminal signal below launches the listener notification and then finishes right
        // away.
        viewModel.loginEndSignal.observe(this) {
            lifecycleScope.launch { authListener?.onLoginSuccess() }
            finish()
        }
        viewModel.errorMessage.observe(this) { errorMessage ->
            lifecycleScope.launch { authListener?.onLoginError(errorMessage) }
            finish()
        }
        // The code is reported only when the listener implements AuthRegisterActionListener;
        // otherwise the activity just closes.
        viewModel.loginCode.observe(this) { loginCode ->
            lifecycleScope.launch {
                (authListener as? AuthRegisterActionListener)?.onRetrievedLoginCode(loginCode)
            }
            finish()
        }
        // handleButtonCommand writes the same two buttons, so whichever runs last decides their
        // visibility.
        viewModel.customSdkSettings.observe(this) {
            binding?.btnBack?.visibility = if (it.isHiddenBackLoginButton) View.INVISIBLE else View.VISIBLE
            binding?.btnClose?.visibility = if (it.isHiddenCloseLoginButton) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun runJavaScript(script: String) {
        runOnUiThread {
            binding?.webView?.evaluateJavascript(script, null)
        }
    }

    private fun handleButtonCommand(command: String) {
        runOnUiThread {
            // An empty command is ignored; otherwise a value of "0" hides a button and anything
            // else, including null, shows it, e.g. back "0" and close "1" hides back and shows
            // close.
            if (command.isNotEmpty()) {
                val buttonObject = Gson().fromJson(command, ButtonCommandModel::class.java)
                // A null parse result leaves both buttons unchanged.
                if (buttonObject != null) {
                    val backButton = buttonObject.backButton
                    binding?.btnBack?.visibility = if ("0" == backButton) View.INVISIBLE else View.VISIBLE

                    val closeButton = buttonObject.closeButton
                    binding?.btnClose?.visibility = if ("0" == closeButton) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }
}
