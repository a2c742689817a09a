/*
 * Starts the example host app under Robolectric, with the SDK pointed at the stand-in server in
 * stubs/. Robolectric's WebView loads nothing, so this plays the browser's part: it asks the
 * stand-in for the page that the SDK's screen loaded and hands the trueid:// address it is sent
 * on to the screen's WebViewClient. Run with the README's start command.
 */
package com.weldalia.example

import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(ExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val base = StandInServer.pointSdkAtIt()
        println("stand-in server: $base")
        // The device keeps its clock in sync, and the host app has a label and a version.
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        app.applicationInfo.nonLocalizedLabel = "Example host"
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"

        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        idleFor(3_000) { false } // the SDK's start-up loads
        host.loginButton.performClick()

        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = screen.findViewById<WebView>(R.id.webView)
        idleFor(10_000) { shadowOf(webView).lastLoadedUrl != null }
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        shadowOf(webView).lastAdditionalHttpHeaders.forEach(page::setRequestProperty)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, page.getHeaderField("Location"))

        idleFor(20_000) { host.finished }
        StandInServer.stop()
        check(host.finished) { "the example did not finish" }
    }

    private fun idleFor(millis: Long, until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
