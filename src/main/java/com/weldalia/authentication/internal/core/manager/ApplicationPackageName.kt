/*
 * Pairs an internal constant with the system WebView's Android package name.
 */
package com.weldalia.authentication.internal.core.manager

internal enum class ApplicationPackageName(val appName: String) {
    SystemWebView(appName = "com.google.android.webview")
}
