package com.weldalia.authentication.presentation

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import java.net.URLDecoder
import timber.log.Timber

class AuthWebViewClient(private val callback: AuthCallback) : WebViewClient() {

    /**
     * Receives every event this client forwards; each 2-suffixed method mirrors the WebViewClient
     * callback of the same base name.
     */
    interface AuthCallback {
        fun onRedirect(path: String, query: String)
        fun onPageStarted(url: String?)
        fun onPageFinished(url: String?)
        fun onReceivedError(errorCode: Int, description: String)
        fun onReceivedSslError(handler: SslErrorHandler?, error: SslError)
    }

    /**
     * Returning true stops the WebView from loading an auth URL, while false lets any other URL
     * load as usual.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.i("(AuthModule) raw : $url")
        if (url != null && isAuthUrl(url)) {
            // Decoding first means that percent-encoded braces and question marks are found by the
            // splits below. A URL that does not decode is split as it came.
            val decodedUrl = runCatching { URLDecoder.decode(url, "UTF-8") }.getOrDefault(url)
            // The redirect target is split into the part before any JSON payload and the query
            // string, which is empty when there is no question mark
            val path = decodedUrl.substringBefore("{")
            val query = decodedUrl.substringAfter("?", "")
            callback.onRedirect(path, query)
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        callback.onPageStarted(url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        callback.onPageFinished(url)
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A failed image, script or other subresource leaves the page itself loaded.
        if (request?.isForMainFrame == false) return super.onReceivedError(view, request, error)
        val errCode: Int
        val errDesc: String
        // From API 23, WebResourceError exposes errorCode and description. On older versions the
        // error object is serialized with Gson as the description, and the code falls back to
        // 9999.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errCode = error?.errorCode ?: AUTH_ERROR_DEFAULT_VALUE
            errDesc = error?.description?.toString() ?: ""
            Timber.e("(AuthModule) onReceivedError : ($errCode) $errDesc")
            callback.onReceivedError(errCode, errDesc)
            val valueMap = mapOf("Key" to "onReceivedError", "Value" to "($errCode) $errDesc")
            AuthErrorReporter.record(Exception("AuthModule(BaseAuthWebViewClient)"), valueMap)
        } else {
            errDesc = Gson().toJson(error)
            Timber.e("(AuthModule) onReceivedError : $errDesc")
            callback.onReceivedError(AUTH_ERROR_DEFAULT_VALUE, errDesc)
            val valueMap = mapOf("Key" to "onReceivedError", "Value" to "($AUTH_ERROR_DEFAULT_VALUE) $errDesc")
            AuthErrorReporter.record(Exception("AuthModule(BaseAuthWebViewClient)"), valueMap)
        }

        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Timber.e("(AuthModule) onReceivedSslError : " + Gson().toJson(error))
        // Only the primary SSL error code is kept, and it falls back to 9999 when error is null.
        val (errCode, errDesc) = Pair(
            error?.primaryError ?: AUTH_ERROR_DEFAULT_VALUE,
            AUTH_ERROR_DEFAULT_VALUE
        )
        val valueMap = mapOf("Key" to "onReceivedSslError", "Value" to "($AUTH_ERROR_DEFAULT_VALUE) $errCode")
        AuthErrorReporter.record(Exception("AuthModule(BaseAuthWebViewClient)"), valueMap)
        // A non-null error is passed to the callback together with its handler, leaving the choice
        // to proceed or cancel to the callback. A null error is reported as an ordinary load error
        // before the superclass default runs.
        if (error != null) {
            callback.onReceivedSslError(handler, error)
        } else {
            callback.onReceivedError(errCode, errDesc.toString())
            super.onReceivedSslError(view, handler, error)
        }
    }

    fun isAuthUrl(url: String): Boolean {
        return url.startsWith("trueid://?") || url.startsWith("trueid://")
    }

    companion object {
        /**
         * Error code reported whenever the WebView supplies none.
         */
        private const val AUTH_ERROR_DEFAULT_VALUE = 9999
    }
}
