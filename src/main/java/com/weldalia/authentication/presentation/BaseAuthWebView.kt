/*
 * Hosts an authentication web page in a WebView activity and turns its navigation into callbacks
 * for subclasses. onCreate inflates the layout and calls setupWebView. setupWebView configures and
 * wipes the WebView, installs AuthWebViewClient with this activity as its callback, and then hands
 * the view to onWebViewReady. Page starts, finishes, errors, SSL errors and custom-protocol
 * redirects come back through the AuthCallback overrides. These classify the URL by substring
 * matching into screen names and Start, Cancel or End events before calling the abstract hooks.
 * binding and currentUrl are the shared state; if inflation fails, binding stays null and every
 * later binding access does nothing.
 */
package com.weldalia.authentication.presentation

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.internal.core.manager.ApplicationPackageName
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.BaseWebViewBinding
import com.weldalia.trueidsdk.internal.SdkFlags
import java.util.Locale

/**
 * Subclasses supply the abstract hooks, while this class owns the WebView setup, back and close
 * handling, and URL classification.
 */
abstract class BaseAuthWebView : AppCompatActivity(), AuthWebViewClient.AuthCallback {

    /**
     * Called once, after settings, client, cache, history, SSL preferences and cookies have been
     * reset, so a subclass loading its first URL starts from a clean state.
     */
    abstract fun onWebViewReady(webView: WebView)
    abstract fun onPageLoaded(url: String?)
    abstract fun onScreenChanged(screen: String)
    abstract fun onPageTracked(url: String, screen: String, event: String)
    abstract fun onEventResult(event: String, isSuccess: Boolean)
    abstract fun onWebError(errorCode: Int, errorMessage: String)
    internal abstract fun onProtocolResult(protocol: String, queryString: String, next: NextFunction?)
    abstract fun onSslErrorHandled(handler: SslErrorHandler?, error: SslError?)
    abstract fun onBeforeClose()

    /**
     * Null until inflation succeeds, and it stays null if onCreate catches an exception.
     */
    internal var binding: BaseWebViewBinding? = null
    /**
     * Set at the end of onPageStarted and onPageFinished, so during the hooks those methods call
     * it still holds the previous URL; a null URL is stored as an empty string.
     */
    internal var currentUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val viewBinding = BaseWebViewBinding.inflate(LayoutInflater.from(this))
            setContentView(viewBinding.root)

            ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { v, insets ->
                applyWindowInsets(v, insets)
            }

            // Assigned only after setContentView has succeeded, so a failure anywhere above leaves
            // binding null.
            binding = viewBinding
            setupWebView()
        } catch (e: Exception) {
            // The reported message uses the exception's cause when one exists, otherwise the
            // exception itself.
            val errorMessage = e.cause?.toString() ?: e.toString()
            val stackTrace = Log.getStackTraceString(e)
            AuthErrorReporter.recordException(
                Exception(errorMessage),
                mapOf("Key" to "BaseAuthWebView", "Value" to "setContentView : $errorMessage")
            )

            // A missing or unloadable WebView provider is recognised by searching the full stack
            // trace text, causes included, for these exception messages.
            val isMissingWebView =
                stackTrace.contains("android.content.pm.PackageManager\$NameNotFoundException") ||
                    stackTrace.contains("java.lang.RuntimeException: Cannot load WebView") ||
                    stackTrace.contains("android.webkit.WebViewFactory\$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")

            if (isMissingWebView) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.webview_warning_dialog_title))
                builder.setMessage(getString(R.string.webview_warning_dialog_message))
                builder.setPositiveButton(getString(R.string.webview_warning_dialog_btn_agree)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                    openPlayStore()
                }
                builder.setNegativeButton(getString(R.string.webview_warning_dialog_btn_cancel)) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                // Not cancelable, so the user must pick a button, and both buttons finish the
                // activity; only agreeing also opens the store page.
                builder.setCancelable(false)
                builder.create().show()
            } else {
                // Any other failure only shows a toast.
                Toast.makeText(applicationContext, "Unable to create WebView.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupWebView() {
        binding?.btnBack?.setOnClickListener { goBackOrClose() }
        binding?.btnClose?.setOnClickListener { closeWebView() }

        // Caching is off, and cache, history and SSL choices are cleared every time the activity
        // is created, so nothing carries over from an earlier session; remote debugging follows
        // SdkFlags.enabled.
        binding?.webView?.apply {
            settings.apply {
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                domStorageEnabled = true
            }
            WebView.setWebContentsDebuggingEnabled(SdkFlags.enabled)
            webViewClient = AuthWebViewClient(this@BaseAuthWebView)
            clearCache(true)
            clearHistory()
            clearSslPreferences()
        }
        clearCookies()
        binding?.webView?.let { onWebViewReady(it) }
    }

    /**
     * Toolbar visibility decides the back action: a visible back button steps back in history, a
     * visible close button closes with a cancel event, and otherwise the default behaviour runs.
     */
    override fun onBackPressed() {
        if (binding?.btnBack?.visibility == View.VISIBLE) {
            goBackOrClose()
        } else if (binding?.btnClose?.visibility == View.VISIBLE) {
            closeWebView()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The cancel event comes from the WebView's current URL and is sent with isSuccess false; if
     * that URL is null no event is sent, but onBeforeClose still runs before finish.
     */
    private fun closeWebView() {
        binding?.webView?.url?.let { url ->
            onEventResult(getCancelEvent(url), false)
        }
        onBeforeClose()
        finish()
    }

    private fun goBackOrClose() {
        if (binding?.webView?.canGoBack() == true) {
            binding?.webView?.goBack()
        } else {
            closeWebView()
        }
    }

    /**
     * removeAllCookies runs asynchronously with no callback here, and flush then persists the
     * cookie store; failures are reported rather than thrown.
     */
    internal fun clearCookies() {
        try {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } catch (e: Exception) {
            AuthErrorReporter.recordExceptionWithAttribute(e, "BaseAuthWebView", "clearCookies")
        }
    }

    internal fun getStartEvent(url: String?): String {
        url ?: return ""
        return when {
            url.contains("/?") || url.contains("easy-login?") || url.contains("signin?") -> "Login_Start"
            url.contains("signup?") -> "Signup_Start"
            url.contains("recovery?") -> "Forgot_Start"
            url.contains("true_connect?") || url.contains("mapping?") -> "Verify_Start"
            else -> ""
        }
    }

    internal fun getCancelEvent(url: String?): String {
        url ?: return ""
        return when {
            url.contains("/?") || url.contains("easy-login") || url.contains("signin") -> "Login_Cancel"
            url.contains("signup") -> "Signup_Cancel"
            url.contains("recovery") -> "Forgot_Cancel"
            url.contains("true_connect") || url.contains("mapping") -> "Verify_Cancel"
            else -> ""
        }
    }

    /**
     * Fed the redirect protocol from onRedirect; a protocol containing only "code_success" gives
     * an empty end event.
     */
    internal fun getEndEvent(url: String?): String {
        url ?: return ""
        return when {
            url.contains("register_success") -> "Signup_End"
            url.contains("forgotpassword_success") -> "Forgot_End"
            url.contains("mapping_success") -> "Verify_End"
            else -> ""
        }
    }

    /**
     * Callers pass a lower-cased URL. Login patterns are checked first, so a URL containing "/?"
     * is LOGIN even if it also contains "signup?"; null and unmatched input both return the
     * literal string "null".
     */
    internal fun getScreenName(url: String?): String {
        url ?: return "null"
        return when {
            url.contains("/?") || url.contains("easy-login") || url.contains("signin") -> "LOGIN"
            url.contains("signup/otp") -> "SIGNUP_OTP"
            url.contains("signup/success?") -> "SIGNUP_SUCCESS"
            url.contains("signup/exist?") -> "SIGN_UP_ALREADY"
            // Example: ".../signup?flow=a" gives SIGNUP_FLOW_A, while ".../signup?flow=b" matches
            // no branch and falls through to "null".
            url.contains("signup?") && url.contains("flow=a") -> "SIGNUP_FLOW_A"
            url.contains("signup?") && url.contains("flow=d") -> "SIGNUP_FLOW_D"
            url.contains("recovery?") -> "FORGOT"
            url.contains("recovery/otp?") -> "FORGOT_OTP"
            url.contains("recovery/verify_code?") || url.contains("recovery/email?") -> "FORGOT_EMAIL_CODE"
            url.contains("recovery/password?") -> "FORGOT_RESET_PASS"
            url.contains("recovery/success?") -> "FORGOT_SUCCESS"
            url.contains("recovery/verify_identity?") -> "FORGOT_VERIFY"
            url.contains("true_connect?") || url.contains("mapping?") -> "VERIFY"
            url.contains("mapping/mapproduct?") -> "VERIFY_SERVICE"
            url.contains("mapping/otp?") -> "VERIFY_OTP"
            url.contains("mapping/success?") -> "VERIFY_SUCCESS"
            url.contains("mapping/already?") || url.contains("recovery/verify?") -> "VERIFY_ALREADY"
            url.contains("profile/newpassword?") -> "CHANGE_NEW_PASSWORD"
            url.contains("profile/passwordsuccess?") -> "CHANGE_NEW_PASSWORD_SUCCESS"
            else -> "null"
        }
    }

    internal fun getUrlWithoutQuery(url: String?): String {
        url ?: return "null"
        return if (url.startsWith("http://") || url.contains("https://")) {
            url.substringBefore("?")
        } else {
            "null"
        }
    }

    /**
     * Opens the store details page for the package name from ApplicationPackageName.SystemWebView
     * through an ACTION_VIEW intent.
     */
    internal fun openPlayStore() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${ApplicationPackageName.SystemWebView.appName}"))
        startActivity(intent)
    }

    /**
     * Protocol substrings pick the next step: "register_success" gives EXCHANGE_CODE with end
     * event Signup_End, "code_success" gives EXCHANGE_AUTH with an empty end event, and unmatched
     * protocols pass null. onProtocolResult runs before the tracking and event hooks.
     */
    override fun onRedirect(protocol: String, queryString: String) {
        val nextFunc = when {
            protocol.contains("code_success") -> NextFunction.EXCHANGE_AUTH
            protocol.contains("register_success") || protocol.contains("forgotpassword_success") -> NextFunction.EXCHANGE_CODE
            protocol.contains("mapping_success") -> NextFunction.MAPPING_SUCCESS
            protocol.contains("mapping_already") -> NextFunction.MAPPING_ALREADY
            protocol.contains("mapping_fail") -> NextFunction.MAPPING_FAIL
            protocol.contains("mapping_cancel") -> NextFunction.MAPPING_CANCEL
            else -> null
        }

        val endEvent = getEndEvent(protocol)
        onProtocolResult(protocol, queryString, nextFunc)
        onPageTracked(protocol, "", endEvent)
        onEventResult(endEvent, true)
    }

    override fun onPageStarted(url: String?) {
        when {
            // Sets the environment label only for preprod or alpha hosts; for other URLs the text
            // is left unchanged.
            url?.contains("trueid-preprod") == true -> binding?.textViewEnvironment?.text = AuthEnvironment.STAGING.toString()
            url?.contains("trueid-alpha") == true -> binding?.textViewEnvironment?.text = AuthEnvironment.ALPHA.toString()
        }

        val baseUrl = getUrlWithoutQuery(url)
        // The screen name is matched on the lower-cased URL, but the start event uses the URL as
        // given, so start-event matching is case-sensitive.
        val screenName = getScreenName(url?.lowercase(Locale.getDefault()))
        val startEvent = getStartEvent(url)

        // Order: track the page, report the screen change, then send the start event with
        // isSuccess false.
        onPageTracked(baseUrl, screenName, startEvent)
        onScreenChanged(screenName)
        onEventResult(startEvent, false)

        currentUrl = url ?: ""
    }

    override fun onPageFinished(url: String?) {
        onPageLoaded(url)
        currentUrl = url ?: ""
    }

    override fun onReceivedError(errorCode: Int, errorMessage: String) {
        // Only the listed codes show the toast, and they never reach onWebError; every other code
        // goes to onWebError with no toast.
        when (errorCode) {
            // timeout, connect and host lookup failures
            WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> Toast.makeText(this, getString(R.string.message_connection_not_stable), Toast.LENGTH_LONG).show()
            else -> onWebError(errorCode, errorMessage)
        }
    }

    override fun onReceivedSslError(handler: SslErrorHandler?, error: SslError) {
        // No SSL decision is made here; the subclass must proceed or cancel through the handler.
        onSslErrorHandled(handler, error)
    }

    /**
     * Keeps the root view clear of the system bars by using margins. The top margin changes only
     * for a positive status-bar inset, so a zero inset keeps the layout's own value. Returning
     * CONSUMED stops the insets from reaching child views.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            if (statusBar.top != 0 && statusBar.top > -1) {
                topMargin = statusBar.top
            }
            bottomMargin = navBar.bottom
        }.let { view.layoutParams = it }

        return WindowInsetsCompat.CONSUMED
    }
}
