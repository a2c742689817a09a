/*
 * Handles a failure while reading a preferences file. If the failure's text names
 * AEADBadTagException, it reports the failure, wipes that file and returns true so the caller
 * treats the failure as handled.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context

// Clears a preferences file once when its encrypted content can no longer be decrypted.
internal class AeadBadTagRecovery : ErrorHandler {

    private val handledFiles: MutableMap<String, Boolean> = mutableMapOf()

    override fun handleError(context: Context, preferenceFileName: String, throwable: Throwable): Boolean {
        // A file this instance has already wiped is never wiped again, so a repeat failure is
        // passed on as unhandled.
        if (handledFiles[preferenceFileName] == true) return false
        if (isAeadBadTag(throwable)) {
            AuthErrorReporter.recordExceptionWithAttribute(
                Exception(throwable),
                "AEADBadTagSharedPreferencesWorkaround",
                "AEADBadTagException"
            )
            handledFiles[preferenceFileName] = true
            context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE)
                .edit().clear().apply()
            return true
        }
        return false
    }

    private fun isAeadBadTag(e: Throwable): Boolean {
        return e.toString().contains("AEADBadTagException")
    }
}
