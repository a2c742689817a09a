/*
 * Provides a key-value store backed by an encrypted preferences file that is opened lazily, with a
 * plain preferences file as fallback. The first read of the prefs property builds the master key
 * and runs getSafePrefs. That method tries the encrypted file, passes any failure to each error
 * handler in turn, retries once, and otherwise reports the error and opens the plain file. At
 * construction a coroutine on the main dispatcher copies any entries left in the plain file into
 * the encrypted store and then clears the plain file, unless the store itself fell back to the
 * plain file. Reads, writes and removals are synchronized on the instance.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

internal class PreferenceStoreImpl(
    private val contextDataProvider: ResourceProvider,
    private val encryptedPreferencesName: String,
    private val sharedPreferencesName: String,
    private val coroutineDispatcher: DispatcherProvider
) : KeyValueStore {
    /**
     * Set to false by openEncryptedPrefs and true by openPlainPrefs; the init block reads it
     * before any file has been opened, when it is still false.
     */
    private val usingPlainPrefs = AtomicBoolean(false)
    /**
     * Built only when masterKey is first read inside openEncryptedPrefs, so the keystore is not
     * touched until the store is first used.
     */
    private val masterKeyLazy = lazy {
        MasterKey.Builder(contextDataProvider.getContext())
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .setUserAuthenticationRequired(false)
            .build()
    }
    /**
     * Evaluated once on first access to prefs; lazy's default synchronized mode makes concurrent
     * first callers share one result, including a plain fallback.
     */
    private val prefsLazy = lazy { this.getSafePrefs() }

    /**
     * Each handler runs in this order against the same first failure, before the single retry of
     * the encrypted open.
     */
    private val errorHandlers = listOf(
        IncompatibleDataWorkaround(),
        KeyStoreWorkaroundImpl(),
        AeadBadTagRecovery(),
        PreferencesSecurityWorkaround()
    )

    init {
        if (!usingPlainPrefs.get()) {
            try {
                // Moves values left in the plain preferences file into the current store.
                CoroutineScope(coroutineDispatcher.getMain()).launchJob {
                    val oldPrefs = contextDataProvider.getContext().getSharedPreferences(
                        sharedPreferencesName,
                        Context.MODE_PRIVATE
                    )
                    // The empty check ends the job before prefs is touched, so the encrypted store
                    // is not opened just to migrate nothing.
                    val oldValues = oldPrefs.all

                    if (oldValues.isEmpty()) {
                        return@launchJob
                    }

                    // This may be the first access to prefs and so may trigger getSafePrefs. When
                    // that fell back to the plain file, the old values already are the current
                    // store, and copying and clearing would erase them.
                    val currentPrefs = prefs
                    if (usingPlainPrefs.get()) {
                        return@launchJob
                    }

                    // Unsupported value types are reported and skipped.
                    copyAll(oldPrefs, currentPrefs)

                    // Clearing runs only after every entry has been copied, so an exception while
                    // copying leaves the old values for the next start.
                    oldPrefs.edit {
                        clear()
                    }
                }
            } catch (error: Exception) {
                // The error is reported under fixed tags and construction carries on.
                AuthErrorReporter.recordExceptionWithAttribute(error, "BasePreferenceImpl", "MigrateDataException")
            }
        }
    }

    @Synchronized
    override fun putString(keyName: String, value: String?) {
        // The core-ktx edit uses apply by default, so the write is visible in memory at once and
        // reaches disk later.
        prefs.edit {
            putString(keyName, value)
        }
    }

    @Synchronized
    override fun putInt(keyName: String, value: Int) {
        prefs.edit {
            putInt(keyName, value)
        }
    }

    @Synchronized
    override fun putLong(keyName: String, value: Long) {
        prefs.edit {
            putLong(keyName, value)
        }
    }

    @Synchronized
    override fun putBoolean(keyName: String, value: Boolean?) {
        prefs.edit {
            // A null value is stored as false, so a later getBoolean returns false rather than the
            // caller's default.
            putBoolean(keyName, value ?: false)
        }
    }

    @Synchronized
    override fun getString(keyName: String): String? {
        return prefs.getString(keyName, null)
    }

    @Synchronized
    override fun getInt(keyName: String): Int {
        // A missing key returns 0, so a stored 0 and an absent key cannot be told apart; getLong
        // behaves the same way.
        return prefs.getInt(keyName, 0)
    }

    @Synchronized
    override fun getLong(keyName: String): Long {
        return prefs.getLong(keyName, 0L)
    }

    @Synchronized
    override fun getBoolean(keyName: String, value: Boolean): Boolean {
        // Unlike the other getters, here the caller supplies the value returned for a missing key.
        return prefs.getBoolean(keyName, value)
    }

    /**
     * The removal runs at once, so a value stored for the same key right after it stays.
     */
    @Synchronized
    override fun remove(keyName: String) {
        prefs.edit { remove(keyName) }
    }

    private val masterKey: MasterKey
        get() = masterKeyLazy.value

    private val prefs: SharedPreferences
        get() = prefsLazy.value

    // Tries the encrypted file, lets the handlers repair it and retries, and falls back to plain preferences.
    private fun getSafePrefs(): SharedPreferences {
        val firstAttempt = runCatching { openEncryptedPrefs() }
        // After a first failure the handlers run and the file is opened once more, and that second
        // outcome replaces the first; after a first success the let is skipped and firstAttempt is
        // kept.
        val final = firstAttempt.exceptionOrNull()?.let { throwable ->
            runCatching {
                errorHandlers.forEach { handler ->
                    handler.handleError(
                        contextDataProvider.getContext(),
                        encryptedPreferencesName,
                        throwable
                    )
                }
                openEncryptedPrefs()
            }
        } ?: firstAttempt

        // Any error left after the retry is wrapped, reported and answered with the plain file, so
        // failures to open are not thrown to callers.
        final.exceptionOrNull()?.let { lastError ->
            AuthErrorReporter.recordExceptionWithAttribute(
                Exception(lastError),
                "BasePreferenceImpl",
                "createDefaultSharedPreferences"
            )
            return openPlainPrefs()
        }

        // This is reached only on success, so getOrThrow just unwraps the preferences.
        return final.getOrThrow()
    }

    private fun openEncryptedPrefs(): SharedPreferences {
        usingPlainPrefs.set(false)
        // Key names use the deterministic AES256_SIV scheme so the same name always maps to the
        // same stored key; values use AES256_GCM.
        return EncryptedSharedPreferences.create(
            contextDataProvider.getContext(),
            encryptedPreferencesName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun openPlainPrefs(): SharedPreferences {
        usingPlainPrefs.set(true)
        return contextDataProvider
            .getContext()
            .getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    private fun copyAll(oldPrefs: SharedPreferences, newPrefs: SharedPreferences) {
        oldPrefs.all.entries.forEach { (key, value) ->
            copyEntry(newPrefs, key, value)
        }
    }

    private fun copyEntry(newPrefs: SharedPreferences, key: String, value: Any?) {
        when (value) {
            // Writing a null string through the editor removes the key rather than storing a
            // value.
            null -> newPrefs.edit { putString(key, null) }
            is String -> newPrefs.edit { putString(key, value) }
            is Int -> newPrefs.edit { putInt(key, value) }
            is Long -> newPrefs.edit { putLong(key, value) }
            is Boolean -> newPrefs.edit { putBoolean(key, value) }
            else -> {
                // Float and string-set values reach this branch; they are reported and not
                // copied.
                AuthErrorReporter.recordExceptionWithAttribute(
                    Exception("SharedPreferences Unsupported Type $value"),
                    "EncryptedPreferences",
                    "set"
                )
            }
        }
    }
}
