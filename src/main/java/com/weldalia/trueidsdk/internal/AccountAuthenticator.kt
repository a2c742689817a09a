/*
 * Connects the app to the Android account manager as an authenticator. Only adding an account does
 * real work. It returns an intent for SilentLoginActivity that carries the account type, the token
 * type, an adding flag and the authenticator response. Every other request returns null, an empty
 * bundle or a false result, and token labels map two known types to text.
 */
package com.weldalia.trueidsdk.internal

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weldalia.authentication.presentation.login.SilentLoginActivity

class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? {
        // This function is called when user request for editing account
        // Not supported, so it returns null.
        return null
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        features: Array<out String>?,
        options: Bundle?
    ): Bundle {
        // This function is called When the user try to add new account
        // It returns an intent that opens the login screen.
        val intent = Intent(context, SilentLoginActivity::class.java)
        intent.putExtra("ACCOUNT_TYPE", accountType)
        intent.putExtra("AUTH_TYPE", authTokenType)
        intent.putExtra("IS_ADDING_ACCOUNT", true)
        // AccountAuthenticatorResponse is Parcelable, so it can travel inside the intent as an
        // extra.
        intent.putExtra("accountAuthenticatorResponse", response)
        val bundle = Bundle()
        // "intent" is the value of AccountManager.KEY_INTENT, which tells the system to launch
        // this activity rather than treat the bundle as a finished result.
        bundle.putParcelable("intent", intent)
        return bundle
    }

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle? {
        // This function is called when the system wants to verify the user's credentials(old password)
        // before allowing modifications (such as changing their password).
        // Not handled here.
        return null
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        // This function is called when an auth token is requested;
        // no token is provided, so an empty bundle is returned.
        return Bundle()
    }

    /**
     * Unknown token types, including null, get an empty label.
     */
    override fun getAuthTokenLabel(authTokenType: String?): String {
        return when (authTokenType) {
            "Full access" -> "Full access to True id account"
            "Read only" -> "Read only access to True id account"
            else -> ""
        }
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? {
        // This function is called when the system want to update the credential (Such as access token)
        // Not handled here, so it returns null.
        return null
    }

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle {
        val result = Bundle()
        // "booleanResult" is the value of AccountManager.KEY_BOOLEAN_RESULT; it is always false,
        // so no feature is ever reported as supported.
        result.putBoolean("booleanResult", false)
        return result
    }
}
