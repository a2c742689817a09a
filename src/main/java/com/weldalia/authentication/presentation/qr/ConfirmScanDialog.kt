/*
 * Full-screen confirmation dialog that shows the scanner configuration's header, message and
 * button text and reports the user's choice. Everything is wired in init, so the texts and
 * listeners are in place once it is constructed. setCallback must come before the user acts,
 * because the handlers use a safe call and do nothing while no callback is set.
 */
package com.weldalia.authentication.presentation.qr

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.DialogConfirmQrBinding
import org.json.JSONException

class ConfirmScanDialog(
    context: Context,
    scanner: ConfigsModel.ScannerGroup.Scanner?
) : Dialog(context, android.R.style.Theme_Light) {

    private val binding by lazy { DialogConfirmQrBinding.inflate(LayoutInflater.from(context)) }
    private var callback: ConfirmListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        // Stretches the window to fill the screen in both directions.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        try {
            binding.apply {
                // With a null scanner each text is set to null, which leaves the views empty.
                textViewHeader.text = scanner?.confirmHeader
                textViewMessage.text = scanner?.confirmMessage
                buttonConfirm.text = scanner?.confirmButton
            }
        } catch (e: JSONException) {
            AuthErrorReporter.recordExceptionWithAttribute(e, "ConfirmScanDialog","ConfirmScanDialog.init")
        }

        // Back or any other cancel closes the dialog and then reports a cancel to the callback.
        this.setOnCancelListener {
            dismiss()
            callback?.onCancel()
        }
        binding.buttonConfirm.setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }

    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    fun setCallback(callback: ConfirmListener) {
        this.callback = callback
    }
}
