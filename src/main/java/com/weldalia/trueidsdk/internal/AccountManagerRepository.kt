/*
 * Stores key-value strings as user data on one system account whose type comes from a string
 * resource, so the values live with the device's AccountManager rather than app-private storage.
 * Every public method first resolves that account type and does nothing, or returns "{}", when it
 * is blank. Only the first account returned for the type is read or written. Writes create the
 * account on demand, clear deletes the whole account, and every AccountManager failure is reported
 * to AuthErrorReporter instead of being thrown.
 */
package com.weldalia.trueidsdk.internal

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Build
import com.weldalia.trueidsdk.R
import java.util.Locale

class AccountManagerRepository(
    private val context: ResourceProvider,
    private val accountManager: AccountManager
) : PreferenceStore {

    /**
     * Removes the entire account, which drops every stored key at once, not just one entry.
     */
    override fun clear() {
        val accountType = getSilentLoginAccountType()
        if (accountType.isBlank()) {
            return
        }
        val mAccounts = getAccounts(accountType)
        if (mAccounts.isNotEmpty()) {
            try {
                // API 22+ removes synchronously; older releases use the callback-based call, whose
                // returned future is not awaited here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(mAccounts[0])
                } else {
                    accountManager.removeAccount(mAccounts[0], null, null)
                }
            } catch (e: RuntimeException) {
                AuthErrorReporter.recordException(
                    Exception(e),
                    mapOf(
                        "Key" to "AccountManagerRepositoryImpl",
                        "Value" to "deleteAllSilentToken failed"
                    )
                )
            }
        }
    }

    /**
     * Never returns null or an empty string: a blank account type, no account, a missing or empty
     * value, or any exception all yield "{}", so callers can always parse the result as a JSON
     * object.
     */
    override fun getString(key: String): String {
        var userData: String
        val accountType = getSilentLoginAccountType()
        if (accountType.isBlank()) {
            return "{}"
        }
        try {
            val mAccounts = getAccounts(accountType)
            if (mAccounts.isNotEmpty()) {
                userData = accountManager.getUserData(mAccounts[0], key) ?: ""
                if (userData.isEmpty()) {
                    userData = "{}"
                }
            } else {
                userData = "{}"
            }
        } catch (e: java.lang.Exception) {
            AuthErrorReporter.recordException(
                Exception(e),
                mapOf(
                    "Key" to "AccountManagerRepositoryImpl",
                    "Value" to "getSilentToken failed"
                )
            )
            userData = "{}"
        }

        return userData
    }

    /**
     * A blank account type makes the write a silent no-op, so a later getString for the key still
     * returns "{}".
     */
    override fun putString(key: String, params: String) {
        val accountType = getSilentLoginAccountType()
        if (accountType.isBlank()) {
            return
        }
        try {
            storeUserData(accountType, key, params)
        } catch (e: RuntimeException) {
            AuthErrorReporter.recordException(
                Exception(e),
                mapOf(
                    "Key" to "AccountManagerRepositoryImpl",
                    "Value" to "setSilentToken failed"
                )
            )
        }
    }

    override fun remove(key: String) {
        val accountType = getSilentLoginAccountType()
        if (accountType.isBlank()) {
            return
        }
        val mAccounts = getAccounts(accountType)
        if (mAccounts.isNotEmpty()) {
            try {
                // Setting user data to null deletes only this key and leaves the account and its
                // other keys in place.
                accountManager.setUserData(mAccounts[0], key, null)
            } catch (e: RuntimeException) {
                AuthErrorReporter.recordException(
                    Exception(e),
                    mapOf(
                        "Key" to "AccountManagerRepositoryImpl",
                        "Value" to "deleteSilentToken failed"
                    )
                )
            }
        }
    }

    private fun getSilentLoginAccountType(): String =
        context.getStringById(R.string.trueid_silent_login_account_type)

    /**
     * When no account of the type exists yet, one is created under a fixed uppercased name and
     * then looked up again before writing. If creation returns false, the value is dropped without
     * an error.
     */
    private fun storeUserData(accountType: String, key: String, params: String) {
        val mAccounts = getAccounts(accountType)
        if (mAccounts.isNotEmpty()) {
            accountManager.setUserData(mAccounts[0], key, params)
        } else {
            val mAccount = Account("acmeapp".uppercase(Locale.ROOT), accountType)
            val added = accountManager.addAccountExplicitly(mAccount, "", null)
            if (added) {
                val newAccounts = getAccounts(accountType)
                if (newAccounts.isNotEmpty()) {
                    accountManager.setUserData(newAccounts[0], key, params)
                }
            }
        }
    }

    /**
     * Returns an empty array on any exception, so callers treat a lookup failure the same as
     * having no account.
     */
    private fun getAccounts(accountType: String): Array<Account> {
        return try {
            accountManager.getAccountsByType(accountType)
        } catch (e: Exception) {
            AuthErrorReporter.recordException(
                Exception(e),
                mapOf(
                    "Key" to "AccountManagerRepositoryImpl",
                    "Value" to "getAccounts failed"
                )
            )
            arrayOf()
        }
    }
}
