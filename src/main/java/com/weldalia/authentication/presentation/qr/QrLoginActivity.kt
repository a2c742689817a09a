/*
 * Runs a QR login. It either scans a code or takes code data from the launching intent, asks the
 * user to confirm, and sends the data through QrLoginViewModel. start keeps the caller's listener
 * in the companion, so each start call replaces the one listener that every instance reports to.
 * The view model's LiveData drive the flow: cameraModel launches the scanner, openDialog shows
 * ConfirmScanDialog, and success or error reports to the listener and finishes. loginCompleted
 * stops onDestroy from logging a successful login, or a cancel already logged, as a cancel.
 */
package com.weldalia.authentication.presentation.qr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import com.google.zxing.integration.android.IntentIntegrator
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.trueidsdk.internal.QrLoginViewModel
import com.weldalia.trueidsdk.internal.ViewModelModule
import com.weldalia.trueidsdk.internal.ViewModelFactoryProvider
import com.weldalia.trueidsdk.internal.ViewModelStoreProvider

class QrLoginActivity : AppCompatActivity() {

    companion object {
        private var loginListener: QrCodeLoginListener? = null

        /**
         * A null context is ignored: the listener is not stored and nothing is started.
         */
        fun start(context: Context?, callback: QrCodeLoginListener) {
            if (context != null) {
                loginListener = callback
                Intent(context, QrLoginActivity::class.java).run {
                    context.startActivity(this)
                }
            }
        }
    }

    /**
     * Built lazily by the factory on first access, which observeViewModel triggers in onCreate.
     */
    private val viewModel by ViewModelLazy(
        QrLoginViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider { ViewModelModule.INSTANCE.createQrLoginViewModel() }
    )
    private var loginCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered before any view model call, so the results of showOpenDialog or
        // loadCameraModel are delivered.
        observeViewModel()
        // When the extra holds JSON data, scanning is skipped and the confirm dialog opens
        // directly; the scan screen and start event are tracked only on the camera path.
        intent?.getStringExtra("key_qr_json_data")?.let { data ->
            viewModel.showOpenDialog(data)
        } ?: run {
            viewModel.loadCameraModel()

            viewModel.trackScreen("QR_LOGIN_SCAN")
            viewModel.trackEvent("QR_Login_Start", true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exit not preceded by success or a cancel from the dialog logs a cancel here,
        // including errors.
        if (!loginCompleted) {
            viewModel.trackEvent("QR_Login_Cancel", false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Set by CapturePortraitActivity when the camera permission is denied
            resultCode == 100 -> {
                viewModel.setAuthEnabled(true)
                finish()
            }
            else -> {
                // A scan with contents goes to the confirm dialog. A missing result, such as a
                // backed-out scan or an unmatched request, finishes this activity.
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.contents
                    ?.let { result -> viewModel.showOpenDialog(result) }
                    ?: super.onActivityResult(requestCode, resultCode, data).also { finish() }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.cameraModel.observe(this) { content ->
            IntentIntegrator(this).run {
                setCaptureActivity(CapturePortraitActivity::class.java)
                addExtra("key_open_type", "login")
                addExtra("key_language", content.language)
                addExtra("key_ignore_camera_permission", content.isIgnoreCamera)
                setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                setPrompt(content.promptMessage)
                // Back camera id 0, locked orientation, no beep and no saved barcode image.
                setCameraId(0)
                setOrientationLocked(true)
                setBeepEnabled(false)
                setBarcodeImageEnabled(false)
                initiateScan()
            }
        }
        viewModel.success.observe(this@QrLoginActivity) {
            // Set before finish() so that onDestroy skips the cancel event.
            loginCompleted = true
            viewModel.trackEvent("QR_Login_End", true)
            loginListener?.onSuccess()
            finish()
        }
        viewModel.error.observe(this@QrLoginActivity) { message ->
            viewModel.trackEvent("QR_Login_End", false)
            loginListener?.onError(message)
            finish()
        }
        viewModel.openDialog.observe(this@QrLoginActivity) { content ->
            showConfirmDialog(content.resultData, content.scanner)
        }
    }

    private fun showConfirmDialog(scanData: String, scanner: ConfigsModel.ScannerGroup.Scanner?) {
        // Confirm only sends the data and leaves finishing to the success or error observers;
        // cancel reports to the listener and closes.
        ConfirmScanDialog(this, scanner).apply {
            setCallback(object : ConfirmScanDialog.ConfirmListener {
                override fun onConfirm() {
                    viewModel.sendScanData(scanData)
                }

                override fun onCancel() {
                    viewModel.trackEvent("QR_Login_Cancel", false)
                    // The cancel is tracked here, so onDestroy must not track it again.
                    loginCompleted = true
                    loginListener?.onCancel()
                    finish()
                }
            })
            show()
        }
        viewModel.trackScreen("QR_LOGIN_CONFIRM")
    }
}
