/*
 * Helpers for the sign-in flow: decoding the middle segment of a dot-separated token, checking
 * camera permission, and offering an install prompt. Tapping the prompt's cancel button goes to
 * dismissDialog. Tapping OK goes to openUriOnConfirm, which dismisses the dialog before opening
 * the URI with a view intent.
 */
package com.weldalia.trueidsdk.internal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import com.weldalia.trueidsdk.R
import java.io.UnsupportedEncodingException

internal object AuthUtils {

    /**
     * Takes the text between the first and second dot, so "h.p.s" yields "p"; with no dot the
     * whole string is decoded. Null input gives null, and only UnsupportedEncodingException is
     * caught, reported and turned into null.
     */
    fun getPayload(from: String?) = from?.substringAfter(".")?.substringBefore(".")?.let {
        try {
            decodeBase64(it)
        } catch (e: UnsupportedEncodingException) {
            AuthErrorReporter.recordExceptionWithAttribute(e, "AuthUtils", "getPayload")
            null
        }
    }

    /**
     * A null context compares null with PERMISSION_GRANTED, so this returns false.
     */
    fun isCameraPermissionGranted(context: Context?) = context?.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    fun showInstallDialog(activity: Activity?, uriString: String) {
        activity?.let {
            val message = it.getString(R.string.trueid_install_app)
            val builder = AlertDialog.Builder(it).apply {
                setMessage(message)
                setNegativeButton(it.getString(android.R.string.cancel), ::dismissDialog)
                setPositiveButton(it.getString(android.R.string.ok)) { dialog, _ ->
                    openUriOnConfirm(it, uriString, dialog)
                }
            }
            builder.show()
        }
    }

    private fun dismissDialog(dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        dialog.dismiss()
    }

    private fun openUriOnConfirm(activity: Activity, uriString: String, dialog: DialogInterface) {
        dialog.dismiss()
        openUri(activity, uriString)
    }

    fun openUri(activity: Activity, uriString: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(uriString)
            // Assigning flags replaces any earlier ones, so only NO_ANIMATION is set.
            flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        }
        activity.startActivity(intent)
    }

    fun decodeBase64(data: String) = Base64.decode(data, Base64.URL_SAFE).toString(Charsets.UTF_8)
}
