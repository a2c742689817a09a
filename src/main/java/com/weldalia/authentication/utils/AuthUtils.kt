/*
 * Stateless helpers for the authentication flow. getPayload takes the middle segment of a JWT and
 * decodes it from URL-safe Base64 into UTF-8 text. The permission checks test the calling or
 * current process. canLaunchApplication asks the package manager for a launch intent.
 * openStoreDialog shows an OK/Cancel prompt, and only OK hands the URI to openIntentActionView.
 */
package com.weldalia.authentication.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.authentication.sdk.R
import java.io.UnsupportedEncodingException

object AuthUtils {
    /**
     * Returns null for a null token. For "aaa.bbb.ccc" it decodes "bbb". A token with no dot is
     * decoded whole.
     */
    fun getPayload(jwt: String?): String? {
        return try {
            jwt?.let {
                getJson(it.substringAfter(".").substringBefore("."))
            }
        } catch (error: UnsupportedEncodingException) {
            // Only UnsupportedEncodingException is caught here; it is reported and null is
            // returned.
            AuthErrorReporter.record(error, "AuthUtils", "getPayload")
            null
        }
    }

    /**
     * A null context always yields false.
     */
    fun isWriteExternalPermissionAllowed(context: Context?): Boolean {
        context?.let {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val res = context.checkCallingOrSelfPermission(permission)
            return res == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    fun isCameraPermissionAllowed(context: Context?): Boolean {
        context?.let {
            val permission = Manifest.permission.CAMERA
            val res = context.checkCallingOrSelfPermission(permission)
            return res == PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    fun canLaunchApplication(context: Context, packageName: String): Boolean {
        // A null launch intent counts as not launchable.
        return context.packageManager.getLaunchIntentForPackage(packageName) != null
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getJson(strEncoded: String): String {
        // URL_SAFE decodes the '-' and '_' alphabet used by JWT segments.
        val data: ByteArray = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(data, Charsets.UTF_8)
    }

    /**
     * Does nothing for a null activity.
     */
    fun openStoreDialog(activity: Activity?, uriString: String) {
        activity?.let {
            val messageId = R.string.trueid_install_app
            val message: String = it.getString(messageId)

            val builder = AlertDialog.Builder(it)
            builder.setMessage(message)
            builder.setNegativeButton(it.getString(android.R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            builder.setPositiveButton(it.getString(android.R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                openIntentActionView(it, uriString)
            }
            builder.show()
        }
    }

    fun openIntentActionView(activity: Activity, uriString: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uriString)
        // Assigning flags replaces any flags already on the intent.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        activity.startActivity(intent)
    }
}
