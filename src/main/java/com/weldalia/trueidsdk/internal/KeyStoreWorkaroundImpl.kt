/*
 * Recovers from keystore failures on an encrypted preferences file by deleting the master key
 * entry and wiping that file. This happens at most once per file name for the life of this
 * instance, and the resetFiles map records which files were already reset.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context
import java.security.KeyStore

internal class KeyStoreWorkaroundImpl : ErrorHandler {

    private val resetFiles = mutableMapOf<String, Boolean>()

    override fun handleError(
        context: Context,
        fileName: String,
        throwable: Throwable,
    ): Boolean {
        if (resetFiles[fileName] == true) return false

        if (throwable.isKeyStoreException().not()) {
            return false
        }

        AuthErrorReporter.recordException(
            Exception(throwable),
            "KeyStoreSharedPreferencesWorkaround",
            "KeyStoreException"
        )

        // The file is marked before the keystore work, so if deletion throws it still counts as
        // reset and is not retried.
        resetFiles[fileName] = true

        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        keyStore.deleteEntry("_androidx_security_master_key_")

        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply()
        return true
    }

    private fun Throwable.isKeyStoreException(): Boolean =
        toString().contains("KeyStoreException", ignoreCase = false)
}
