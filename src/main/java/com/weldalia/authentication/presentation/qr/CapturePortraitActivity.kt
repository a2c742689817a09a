/*
 * Hosts the barcode scanner screen that QrLoginActivity opens, driving a ZXing CaptureManager
 * bound to the scanner view in the binding. onCreate builds the manager from the launching intent
 * and starts decoding, then reads the open type, language and camera-permission flag extras, which
 * onResume and the permission dialog use later. Each lifecycle callback is passed on to the
 * manager. onResume holds back resuming the manager while the settings dialog is needed. A
 * permission result either keeps the screen, closes it, or closes it with result code 100 for the
 * caller.
 */
package com.weldalia.authentication.presentation.qr

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.journeyapps.barcodescanner.CaptureManager
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.AuthUtils
import com.weldalia.trueidsdk.internal.QrScannerBinding
import timber.log.Timber

internal class CapturePortraitActivity : Activity() {

    /**
     * Inflated on first use; its scanner view is what CaptureManager drives and what key events
     * are routed to.
     */
    private val binding by lazy { QrScannerBinding.inflate(LayoutInflater.from(this)) }
    /**
     * Null only until onCreate builds it; the lifecycle methods use safe calls, so they do nothing
     * if it was never built.
     */
    private var captureManager: CaptureManager? = null
    private var language: String? = null
    private var ignoreCameraPermission: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // The manager is set up from the launching intent and any restored state before decode()
        // starts reading one barcode.
        captureManager = CaptureManager(this, binding.barcodeScanner)
        captureManager?.initializeFromIntent(intent, savedInstanceState)
        captureManager?.decode()

        // Nothing read here is needed before onResume, which always runs after onCreate.
        intent?.run {
            getStringExtra("key_open_type")?.let { openType -> setStatusIcon(openType) }
            // Any value other than "en", including this default, selects the Thai dialog strings.
            language = getStringExtra("key_language") ?: "th"
            ignoreCameraPermission = getBooleanExtra("key_ignore_camera_permission", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // When the flag is set and the camera is not granted, the dialog is shown and the manager
        // is not resumed, so the camera stays closed. Coming back from the settings screen runs
        // onResume again and repeats the check.
        if (ignoreCameraPermission && !AuthUtils.isCameraPermissionGranted(this)) {
            showPermissionDialog()
            return
        }
        captureManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager?.onSaveInstanceState(outState)
    }

    /**
     * The scanner view gets each key first; only keys it does not consume reach the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        binding.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first permission is checked. If it was denied but can still be asked for, the
        // screen closes with its default result.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            finish()
        } else if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Timber.i("(AuthModule) Camera permission is allowed.")
        } else {
            // Result code that QrLoginActivity handles as a denied camera permission
            setResult(100)
            finish()
        }
    }

    private fun setStatusIcon(openType: String) {
        // Any other open type leaves the status view's drawables unchanged.
        when {
            openType == "general" -> binding.barcodeScanner.statusView
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scantopay, 0, 0, 0)
            openType == "login" -> binding.barcodeScanner.statusView
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scanlogin, 0, 0, 0)
        }
    }

    /**
     * Not cancelable, so the user must choose between opening the settings screen and closing the
     * scanner.
     */
    private fun showPermissionDialog() {
        val message = if (language == "en") {
            resources.getString(R.string.qr_dialog_message_en)
        } else {
            resources.getString(R.string.qr_dialog_message_th)
        }
        val positiveButton = if (language == "en") {
            resources.getString(R.string.qr_dialog_positive_en)
        } else {
            resources.getString(R.string.qr_dialog_positive_th)
        }
        val negativeButton = if (language == "en") {
            resources.getString(R.string.qr_dialog_negative_en)
        } else {
            resources.getString(R.string.qr_dialog_negative_th)
        }

        AlertDialog.Builder(this).apply {
            setMessage(message)
            setPositiveButton(positiveButton) { _, _ ->
                openAppSettings()
            }
            setNegativeButton(negativeButton) { _, _ ->
                finish()
            }
            setCancelable(false)
        }.create().show()
    }

    private fun openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI points the settings screen at this app's own details page.
            data = Uri.fromParts("package", packageName, null)
            startActivity(this)
        }
    }
}
