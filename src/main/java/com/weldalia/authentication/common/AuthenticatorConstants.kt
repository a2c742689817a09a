/*
 * Internal constants shared across the authentication module: a log tag, two token types each
 * paired with a display label, an account type string, and key names for arguments, an error
 * message and a user password.
 */
package com.weldalia.authentication.common

internal const val AUTH_TAG = "(AuthModule)"

// Token
internal const val AUTH_TOKEN_TYPE_READ_ONLY = "Read only"
internal const val AUTH_TOKEN_TYPE_READ_ONLY_LABEL = "Read only access to True id account"

internal const val AUTH_TOKEN_TYPE_FULL_ACCESS = "Full access"
internal const val AUTH_TOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to True id account"

internal const val TRUEID_ACCOUNT_TYPE = "com.vellelia.trueidapp"

internal const val ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE"
internal const val ARG_AUTH_TYPE = "AUTH_TYPE"
internal const val ARG_ACCOUNT_NAME = "ACCOUNT_NAME"
internal const val ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT"

internal const val KEY_ERROR_MESSAGE = "ERR_MSG"

internal const val PARAM_USER_PASS = "USER_PASS"
