/*
 * Keeps key-value strings as user data on one Android account whose type is read from a string
 * resource. Each public method first resolves that type and does nothing, or returns the default,
 * when it is blank. Reads and writes use only the first account of that type. Writing creates the
 * account on first use. Runtime failures from the account writes and removals are reported to
 * AuthErrorReporter instead of being thrown.
 */
package com.weldalia.authentication.data.repository

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.weldalia.trueidsdk.internal.ResourceProvider
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.authentication.sdk.R
import java.util.Locale
import timber.log.Timber

internal class AccountManagerRepositoryImpl(
    private val context: ResourceProvider,
    private val accountManager: AccountManager
) : AccountManagerRepository {

    override fun getSilentToken(key: String): String {
        // This is the default when the type is blank, no account exists, or the key has no value,
        // and an empty stored value also becomes "{}".
        var params = "{}"
        val accountType = getAccountType()
        if (accountType.isNotBlank()) {
            val accounts = accountManager.getAccountsByType(accountType)
            if (accounts.isNotEmpty()) {
                params = accountManager.getUserData(accounts[0], key) ?: ""
                if (params.isEmpty()) {
                    params = "{}"
                }
            }
        }
        return params
    }

    override fun setSilentToken(key: String, params: String) {
        val accountType = getAccountType()
        if (accountType.isNotBlank()) {
            // A RuntimeException from adding or updating the account is caught and reported, so
            // the caller is never told that the value was not stored.
            try {
                addOrUpdateAccount(accountType, key, params)
            } catch (e: RuntimeException) {
                AuthErrorReporter.record(
                    Exception(e),
                    mapOf(
                        "Key" to "SilentLoginWebInterface",
                        "Value" to "SilentLoginWebInterface setLocal() failed"
                    )
                )
            }
        }
    }

    override fun deleteAllSilentToken() {
        val accountType = getAccountType()
        if (accountType.isNotBlank()) {
            val accounts = accountManager.getAccountsByType(accountType)
            if (accounts.isNotEmpty()) {
                try {
                    // removeAccountExplicitly needs API 22. Older versions fall back to
                    // removeAccount with no callback or handler, so its result is not awaited.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        accountManager.removeAccountExplicitly(accounts[0])
                    } else {
                        accountManager.removeAccount(accounts[0], null, null)
                    }
                } catch (e: RuntimeException) {
                    AuthErrorReporter.record(
                        Exception(e),
                        mapOf(
                            "Key" to "DeleteSilentLoginAccountUseCase",
                            "Value" to "DeleteSilentLoginAccountUseCase invoke() failed"
                        )
                    )
                }
            }
        }
    }

    override fun deleteSilentToken(key: String) {
        val accountType = getAccountType()
        if (accountType.isNotBlank()) {
            val accounts = accountManager.getAccountsByType(accountType)
            if (accounts.isNotEmpty()) {
                try {
                    // Writing null clears only this key. The account and its other keys stay in
                    // place.
                    accountManager.setUserData(accounts[0], key, null)
                } catch (e: RuntimeException) {
                    AuthErrorReporter.record(
                        Exception(e),
                        mapOf(
                            "Key" to "SilentLoginWebInterface",
                            "Value" to "SilentLoginWebInterface delLocal() failed"
                        )
                    )
                }
            }
        }
    }

    @VisibleForTesting
    fun getAccountType(): String {
        return context.getStringById(R.string.trueid_silent_login_account_type)
    }

    /**
     * Updates the first existing account. Otherwise it adds a new account with an empty password,
     * re-reads the accounts and stores the value on the first one. If adding fails, the value is
     * dropped without a report. Exceptions propagate to setSilentToken.
     */
    private fun addOrUpdateAccount(accountType: String, key: String, params: String) {
        Timber.d(
            "addOrUpdateAccount() called with: accountType = [$accountType]," +
                " key = [$key]"
        )
        val accounts = accountManager.getAccountsByType(accountType)
        if (accounts.isNotEmpty()) {
            accountManager.setUserData(accounts[0], key, params)
        } else {
            // Locale.ROOT keeps the uppercased account name the same under any device locale.
            val preAuthAccount = Account("trueid".uppercase(Locale.ROOT), accountType)
            val isSuccess = accountManager.addAccountExplicitly(preAuthAccount, "", null)
            if (isSuccess) {
                val newAccounts = accountManager.getAccountsByType(accountType)
                if (newAccounts.isNotEmpty()) {
                    accountManager.setUserData(newAccounts[0], key, params)
                }
            }
        }
    }
}
