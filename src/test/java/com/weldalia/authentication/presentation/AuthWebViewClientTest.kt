package com.weldalia.authentication.presentation

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthWebViewClientTest {
    /**
     * Holds one (path, query) pair for each onRedirect call, in the order the calls arrive.
     */
    private val redirects = mutableListOf<Pair<String, String>>()
    private val errors = mutableListOf<Int>()
    /**
     * Only onRedirect and onReceivedError record anything. The page start, page finish and SSL
     * callbacks are left empty, so these tests cannot see them.
     */
    private val client = AuthWebViewClient(object : AuthWebViewClient.AuthCallback {
        override fun onRedirect(path: String, query: String) {
            redirects += path to query
        }
        override fun onPageStarted(url: String?) {}
        override fun onPageFinished(url: String?) {}
        override fun onReceivedError(errorCode: Int, description: String) {
            errors += errorCode
        }
        override fun onReceivedSslError(handler: SslErrorHandler?, error: SslError) {}
    })

    @Test
    fun aTrueIdRedirectIsDecodedAndSplitIntoPathAndJsonQuery() {
        val url = "trueid://code_success?" +
            java.net.URLEncoder.encode("""{"code":"c1","state":"s1"}""", "UTF-8")
        // True means the client handled the URL itself, so the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(null, url))
        assertEquals(listOf("trueid://code_success?" to """{"code":"c1","state":"s1"}"""), redirects)
    }

    @Test
    fun onlyAFailedPageIsReportedNotAFailedImageOrScript() {
        // An error for a non-main-frame request must record nothing. Checking the list while it is
        // still empty is what makes the later list hold exactly one code.
        client.onReceivedError(null, pageRequest(mainFrame = false), hostLookupError)
        assertTrue(errors.isEmpty())
        client.onReceivedError(null, pageRequest(mainFrame = true), hostLookupError)
        assertEquals(listOf(WebViewClient.ERROR_HOST_LOOKUP), errors)
    }

    @Test
    fun anyOtherUrlLoadsAsUsual() {
        // False leaves the https page for the WebView to load, and no redirect is recorded.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://example.org/login"))
        assertTrue(redirects.isEmpty())
    }
}
