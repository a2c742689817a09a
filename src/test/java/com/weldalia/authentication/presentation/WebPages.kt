package com.weldalia.authentication.presentation

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.os.Looper
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.weldalia.trueidsdk.R
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Shadows.shadowOf

/**
 * The device keeps its clock in sync (the stand-in answers no NTP), and the host app has the
 * label and version that the SDK's user agent carries.
 */
fun setUpHostApp(app: Context) {
    Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
    app.applicationInfo.nonLocalizedLabel = "Host"
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
}

/** Runs the main looper until the condition holds, for up to five seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("never: $what")
}

fun webViewOf(activity: Activity): WebView = activity.findViewById(R.id.webView)

/** Plays the browser: fetches the page the activity loaded and returns where it is sent on. */
fun pageRedirect(webView: WebView): String {
    waitFor("a page is loaded") { shadowOf(webView).lastLoadedUrl != null }
    val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    shadowOf(webView).lastAdditionalHttpHeaders.forEach(page::setRequestProperty)
    return page.getHeaderField("Location")
}

fun browse(activity: Activity) {
    val webView = webViewOf(activity)
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, pageRedirect(webView))
}

/** A request for a page (the main frame) or for one of its images or scripts. */
fun pageRequest(mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse("https://example.org/login")
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The error of a load whose host does not resolve. */
val hostLookupError = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
}
