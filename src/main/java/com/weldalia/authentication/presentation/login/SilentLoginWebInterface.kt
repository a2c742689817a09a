/*
 * Exposes a JavaScript bridge to a login web page. Each bridge method first checks that the page
 * URL reported by the listener matches a configured whitelist entry, then forwards the call to
 * storage use cases, biometrics, social login, tracking or a handler class supplied by the host
 * app. Answers go back to the page by asking the listener to run a "javascript:" call string.
 * Storage calls are flows handed to FlowLauncher with a lazily made IO scope, and the handler
 * class is looked up from app metadata and cached once found.
 */
package com.weldalia.authentication.presentation.login

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.JavascriptInterface

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.domain.model.SilentLoginTrackEventModel
import com.weldalia.authentication.javascript.JavaScriptHandler
import com.weldalia.authentication.presentation.SilentLoginEventListener
import com.weldalia.authentication.social.SocialLoginCallbacks
import com.weldalia.authentication.social.model.SocialAuthParams
import com.weldalia.authentication.social.model.SocialLoginParams
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.BiometricAuthenticator
import com.weldalia.trueidsdk.internal.DialogCallback
import com.weldalia.trueidsdk.internal.FlowLauncher
import com.weldalia.trueidsdk.internal.RepositoryProvider
import com.weldalia.trueidsdk.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

internal class SilentLoginWebInterface(
    private val activity: Activity,
    private val authEventListener: SilentLoginEventListener
) {

    /**
     * Resolved on first use, so the provider only has to be ready by the first bridge call.
     */
    private val dispatchers by lazy {
        RepositoryProvider.getDispatcherProvider()
    }

    /**
     * One scope shared by every storage flow; nothing in this class cancels it.
     */
    private val coroutineScope by lazy {
        CoroutineScope(dispatchers.getIo())
    }

    private val config by lazy {
        ServiceLocator.getConfigsModelRepository()
    }

    /**
     * Settable so tests can inject a handler; once set, getJavaScriptHandler skips the metadata
     * lookup.
     */
    @VisibleForTesting
    var javaScriptHandlerInstance: JavaScriptHandler? = null

    /**
     * Each value the key flow emits is placed as-is inside javascript:getLocal(...), so the page
     * receives it as a JavaScript expression rather than a quoted string.
     */
    @JavascriptInterface
    fun getLocal(key: String) {
        if (isCallerAllowed()) {
            FlowLauncher.launch(
                AuthModule.createAccountKeySource().getFlow(key)
                    .flowOn(dispatchers.getMain())
                    .onEach {
                        // supervisorScope suspends until the launched listener call completes, so
                        // emitted values are forwarded one at a time.
                        supervisorScope {
                            launch {
                                authEventListener.onCallJavaScript("javascript:getLocal($it)")
                            }
                        }
                    }, coroutineScope
            )
        }
    }

    @JavascriptInterface
    fun setLocal(key: String, params: String) {
        if (isCallerAllowed()) {
            FlowLauncher.launch(
                AuthModule.createSetLocalSilentTokenUseCase().observeCredentials(key, params)
                    .flowOn(dispatchers.getMain()), coroutineScope
            )
        }
    }

    @JavascriptInterface
    fun delLocal(key: String) {
        if (isCallerAllowed()) {
            FlowLauncher.launch(
                AuthModule.createDeleteLocalSilentTokenUseCase().observeTag(key)
                    .flowOn(dispatchers.getMain()), coroutineScope
            )
        }
    }

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        if (isCallerAllowed()) {
            trackEvent(jsonParams)
        }
    }

    @JavascriptInterface
    fun handleButton(command: String) {
        if (isCallerAllowed()) {
            authEventListener.onHandleButton(command)
        }
    }

    @JavascriptInterface
    fun checkBioInfo() {
        if (isCallerAllowed()) {
            // The cast requires the hosting activity to be a FragmentActivity; any other Activity
            // throws ClassCastException here.
            val biometricAuthenticator = BiometricAuthenticator(activity as FragmentActivity)
            val status = biometricAuthenticator.getBiometricStatus()
            val jsonObject = JsonObject()
            // The status is sent as its enum ordinal, so reordering the enum changes the numbers
            // the page sees.
            jsonObject.addProperty("biometricsStatus", status.ordinal)
            jsonObject.addProperty(
                "biometricsTitle",
                activity.getString(R.string.trueid_biometrics_web_text)
            )
            authEventListener.onCallJavaScript("javascript:readBioInfo($jsonObject)")
        }
    }

    @JavascriptInterface
    fun bioAuth() {
        if (isCallerAllowed()) {
            val biometricAuthenticator = BiometricAuthenticator(activity as FragmentActivity)
            biometricAuthenticator.authenticate(object : DialogCallback {
                override fun onRetry() {
                    authEventListener.onCallJavaScript("javascript:onBioAuthSuccess()")
                }

                override fun onError(errorCode: Int, errString: CharSequence) {
                }

                override fun onDismissed() {
                    authEventListener.onCallJavaScript("javascript:onBioAuthFail()")
                }

                override fun onShown() {
                    // User cancelled
                    authEventListener.onCallJavaScript("javascript:onBioAuthCancel()")
                }
            })
        }
    }

    @JavascriptInterface
    fun socialAuth(data: String) {
        if (isCallerAllowed()) {
            // Malformed JSON makes Gson throw here, before the listener is called.
            val authParams = Gson().fromJson<SocialAuthParams>(data, object : TypeToken<SocialAuthParams>() {}.type)
            authEventListener.onSocialAuth(authParams, object : SocialLoginCallbacks {
                override fun onSuccess(provider: String?, token: String?) {
                    val socialSuccess = SocialLoginParams.Success(provider, token)
                    // Success and error both call the page function socialLogin; only the
                    // serialized object differs.
                    authEventListener.onCallJavaScript("javascript:socialLogin(${Gson().toJson(socialSuccess)})")
                }

                override fun onError(provider: String?, errorCode: String?) {
                    val socialError = SocialLoginParams.Error(provider, errorCode)
                    authEventListener.onCallJavaScript("javascript:socialLogin(${Gson().toJson(socialError)})")
                }
            })
        }
    }

    @JavascriptInterface
    fun handleJavaScript(params: String) {
        if (isCallerAllowed()) {
            getJavaScriptHandler()?.handleJavaScript(params) {
                // The handler's reply is wrapped in single quotes, so it reaches the page as a
                // string literal.
                authEventListener.onCallJavaScript("javascript:evaluateFunctionAAA('$it')")
            }
        }
    }

    @JavascriptInterface
    fun loginComplete(params: String) {
        if (isCallerAllowed()) {
            authEventListener.onLoginComplete(params)
        } else {
            // A caller that fails the check still completes login, but with an empty JSON object
            // instead of its params.
            authEventListener.onLoginComplete("{}")
        }
    }

    // Only pages whose URL starts with a whitelisted prefix on the same host may use this bridge.
    private fun isCallerAllowed(): Boolean {
        val url = authEventListener.onGetUrl()
        // An empty URL is rejected silently; a URL matching no entry is reported to onError, with
        // the URL, before being rejected.
        return if (url.isEmpty()) {
            false
        } else if (!isWhitelistedUrl(url)) {
            authEventListener.onError(
                Exception("Unexpected Call"),
                mapOf(
                    Pair("Key", "AuthWebViewActivity"),
                    Pair(
                        "Value",
                        "JavascriptInterface has been called by an unknown URL: $url"
                    )
                )
            )
            false
        } else {
            true
        }
    }

    private fun isWhitelistedUrl(url: String): Boolean =
        config.getConfigs().whitelistUrl.any { uri -> url.startsWith(uri) && isSameHost(url, uri) }

    private fun isSameHost(url: String, prefix: String): Boolean {
        val prefixHost = Uri.parse(prefix).host
        // An entry with no host, such as a bare path, is decided by the prefix test alone.
        if (prefixHost.isNullOrEmpty()) {
            return true
        }
        // A URL without a parsable host cannot match an entry that has one.
        val urlHost = Uri.parse(url).host ?: return false
        return urlHost.equals(prefixHost, ignoreCase = true)
    }

    private fun trackEvent(params: String) {
        val silentLoginModel = Gson().fromJson(params, SilentLoginTrackEventModel::class.java)
        // page_view events become screen tracking with pageName; any other event value is tracked
        // with both pageName and event.
        if (silentLoginModel.event == "page_view") {
            authEventListener.onTrackScreen(silentLoginModel.pageName)
        } else {
            authEventListener.onTrackEvent(
                silentLoginModel.pageName,
                silentLoginModel.event
            )
        }
    }

    private fun getJavaScriptHandler(): JavaScriptHandler? {
        if (javaScriptHandlerInstance == null) {
            val appInfo = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )
            // Missing metadata or entry gives an empty name; nothing is cached then, so the lookup
            // repeats on every call.
            val metaData = appInfo.metaData?.getString("com.weldalia.trueidsdk.JavaScriptHandler", "") ?: ""
            if (metaData.isNotEmpty()) {
                try {
                    // A Kotlin object is used as-is, otherwise the no-arg constructor is invoked;
                    // a class that is not a JavaScriptHandler yields null through as?.
                    javaScriptHandlerInstance = Class.forName(metaData).kotlin.let {
                        it.objectInstance ?: (it.java.newInstance())
                    } as? JavaScriptHandler
                } catch (e: Exception) {
                    // A failure to load or construct the class is reported and leaves the handler
                    // null, so handleJavaScript does nothing for that call.
                    AuthErrorReporter.recordExceptionWithAttribute(e, "SilentLoginWebInterface", "getJavaScriptHandler")
                    javaScriptHandlerInstance = null
                }
            }
        }

        return javaScriptHandlerInstance
    }
}
