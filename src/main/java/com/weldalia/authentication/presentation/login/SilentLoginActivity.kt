/*
 * Handles an account authenticator request in a screen that finishes at once: it reads the
 * response from the intent, adds an account of the configured type only when asked to, and finish
 * answers the caller with the stored extras or a cancellation.
 */
package com.weldalia.authentication.presentation.login

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.weldalia.trueidsdk.R

import java.util.Locale

@Suppress("DEPRECATION")
class SilentLoginActivity : AppCompatActivity() {

    private var authenticatorResponse: AccountAuthenticatorResponse? = null
    private var result: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authenticatorResponse = intent
            .getParcelableExtra("accountAuthenticatorResponse")
        authenticatorResponse?.onRequestContinued()

        val accountType: String = getString(R.string.trueid_silent_login_account_type)

        // With a blank type nothing is stored, so finish reports a cancellation.
        if (accountType.isNotBlank()) {
            with(AccountManager.get(this)) {
                val account = Account("trueid".uppercase(Locale.ENGLISH), accountType)
                if (intent.getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
                    addAccountExplicitly(account, "", null)
                    setAuthToken(account, "Full access", "")
                    // This stored bundle is what makes finish call onResult rather than onError.
                    storeResult(intent.extras)
                }
            }
        }
        finish()
    }

    override fun finish() {
        authenticatorResponse?.let {
            result?.let { bundle -> it.onResult(bundle) } ?: it.onError(
                AccountManager.ERROR_CODE_CANCELED,
                "canceled"
            )
            // Cleared so a second finish call does not answer the caller again.
            authenticatorResponse = null
        }
        super.finish()
    }

    private fun storeResult(result: Bundle?) {
        this.result = result
    }
}
