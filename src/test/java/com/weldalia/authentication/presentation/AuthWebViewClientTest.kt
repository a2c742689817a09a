package com.weldalia.authentication.presentation

import android.net.http.SslError
import android.net.Uri
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthWebViewClientTest {
    private val redirects = mutableListOf<Pair<String, String>>()
    private val errors = mutableListOf<Int>()
    private val client = AuthWebViewClient(object : AuthWebViewClient.AuthCallback {
        override fun onRedirect(path: String, query: String) {
            redirects += path to query
        }
        override fun onPageStarted2(url: String?) {}
        override fun onPageFinished2(url: String?) {}
        override fun onReceivedError2(errorCode: Int, description: String) {
            errors += errorCode
        }
        override fun onReceivedSslError2(handler: SslErrorHandler?, error: SslError) {}
    })

    @Test
    fun aTrueIdRedirectIsDecodedAndSplitIntoPathAndJsonQuery() {
        val url = "trueid://code_success?" +
            java.net.URLEncoder.encode("""{"code":"c1","state":"s1"}""", "UTF-8")
        assertTrue(client.shouldOverrideUrlLoading(null, url))
        assertEquals(listOf("trueid://code_success?" to """{"code":"c1","state":"s1"}"""), redirects)
    }

    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://example.org/login")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun onlyAFailedPageIsReportedNotAFailedImageOrScript() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        client.onReceivedError(null, request(mainFrame = false), error)
        assertTrue(errors.isEmpty())
        client.onReceivedError(null, request(mainFrame = true), error)
        assertEquals(listOf(WebViewClient.ERROR_HOST_LOOKUP), errors)
    }

    @Test
    fun anyOtherUrlLoadsAsUsual() {
        assertFalse(client.shouldOverrideUrlLoading(null, "https://example.org/login"))
        assertTrue(redirects.isEmpty())
    }
}
