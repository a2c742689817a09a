/*
 * Clears a preferences file whose contents fail to parse as protocol buffers, at most once per
 * file name for each instance. It returns true only when it has cleared the file.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context

internal class IncompatibleDataWorkaround : ErrorHandler {
    /**
     * Marks files already cleared, so a repeated error on the same file returns false instead of
     * wiping it again.
     */
    private val handledFiles = mutableMapOf<String, Boolean>()

    override fun handleError(
        context: Context,
        fileName: String,
        throwable: Throwable
    ): Boolean {
        handledFiles[fileName]?.let {
            if (it) {
                return false
            }
        }
        if (!isProtocolBufferError(throwable)) {
            return false
        }
        AuthErrorReporter.recordExceptionWithAttribute(
            Exception(throwable),
            "IncompatibleSharedPreferencesWorkaround",
            "InvalidProtocolBufferException"
        )
        handledFiles[fileName] = true
        // Handle the workaround by clearing the data:
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply()
        return true
    }

    private fun isProtocolBufferError(throwable: Throwable): Boolean {
        // Only the throwable's own toString, its class name and message, is searched, so a cause
        // matches only if its name appears in that text.
        return throwable.toString().contains("InvalidProtocolBufferException")
    }
}
