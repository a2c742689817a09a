/*
 * Collects app and device details from the context and Build fields. getUserAgent joins the app
 * name, app version, OS release, model, build id and a fixed SDK tag into one line, while
 * getBuildNumber stands apart and yields a device identifier.
 */
package com.weldalia.trueidsdk.internal

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import java.util.UUID

internal class DeviceRepositoryImpl(
    private val contextDataProvider: ResourceProvider
) : DeviceRepository {

    override fun getAppVersion(): String {
        val packageInfo = contextDataProvider.getContext().run {
            packageManager.getPackageInfo(packageName, 0)
        }
        return packageInfo.versionName
    }

    @SuppressLint("HardwareIds")
    override fun getBuildNumber(): String {
        // Any exception, including a failed reflective read of SERIAL, is reported and becomes an
        // empty string, so callers never see a throw but may receive "".
        return try {
            val androidId = Settings.Secure.getString(
                contextDataProvider.getContext().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            if (androidId.isNullOrEmpty()) {
                // No Android ID available: derive a UUID from build properties and the serial.
                @Suppress("DEPRECATION") val serial = Build::class.java.getField("SERIAL").get(null)
                // Six digits, each the last digit of one property's length: lengths 12, 7, 5, 10,
                // 9 and 14 give "275094".
                val shortId = "" + (Build.BOARD.length % 10) +
                        (Build.BRAND.length % 10) +
                        (Build.DEVICE.length % 10) +
                        (Build.MANUFACTURER.length % 10) +
                        (Build.MODEL.length % 10) +
                        (Build.PRODUCT.length % 10)
                // A null serial makes the low half 0, since hashCode on a null reference returns
                // 0.
                UUID(shortId.hashCode().toLong(), serial?.toString().hashCode().toLong()).toString()
            } else {
                androidId
            }
        } catch (e: Exception) {
            AuthErrorReporter.recordException(e, "DeviceRepositoryImpl", "getAndroidId")
            ""
        }
    }

    override fun getOsVersion(): String = Build.MODEL

    private fun getAppName(): String {
        return contextDataProvider.getContext().run {
            applicationInfo.run {
                // A label resource id of 0 means there is no resource, so the plain label text is
                // used instead.
                if (labelRes == 0) nonLocalizedLabel.toString() else getString(labelRes)
            }
        }
    }

    private fun getBuildId(): String = Build.ID

    override fun getDeviceModel(): String = "android"

    override fun getSdkVersion(): String = Build.VERSION.RELEASE

    override fun getLocaleTag(): String {
        return "5.4.4"
    }

    override fun getUserAgent(): String {
        // Produces a line such as "App/1.2 (Linux; Android 13; Pixel 7/TQ3A) TrueIDSDK/5.4.4
        // okhttp/4.10.0".
        return "${getAppName()}/${getAppVersion()} " +
                "(Linux; Android ${getSdkVersion()}; ${getOsVersion()}/${getBuildId()})" +
                " TrueIDSDK/${getLocaleTag()}" +
                " okhttp/4.10.0"
    }
}
