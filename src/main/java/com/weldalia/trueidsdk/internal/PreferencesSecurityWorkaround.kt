/*
 * Recovers from unreadable encrypted preferences. On a GeneralSecurityException it deletes the
 * default master key from the Android keystore and clears the named preferences file. It does this
 * at most once per file name for each instance.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context
import androidx.security.crypto.MasterKey
import java.security.KeyStore

internal class PreferencesSecurityWorkaround : ErrorHandler {

    /**
     * Shared by all calls on this instance; a true entry makes later calls for that file return
     * false.
     */
    private val clearedFiles = mutableMapOf<String, Boolean?>()

    // Once per file: drops the master key and clears the preferences file after a GeneralSecurityException.
    override fun handleError(context: Context, fileName: String, throwable: Throwable): Boolean {
        if (clearedFiles[fileName] == true) return false
        if (!isGeneralSecurityException(throwable)) return false

        AuthErrorReporter.recordExceptionWithAttribute(
            Exception(throwable),
            "GeneralSecurityPreferencesWorkaround",
            "GeneralSecurityException"
        )

        // Set before the key and file are touched, so an exception further down still blocks a
        // retry for this file.
        clearedFiles[fileName] = true

        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
        keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)

        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()

        return true
    }

    /**
     * Looks only at the class name and message in toString, so a cause deeper in the chain matches
     * only if the message repeats it.
     */
    fun isGeneralSecurityException(throwable: Throwable): Boolean =
        throwable.toString().contains("GeneralSecurityException")
}
