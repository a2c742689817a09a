/*
 * The session store (access token as name, refresh token as email, expiry as age, the profile)
 * goes by this name at its callers; ProfileStore declares it and AuthKeyStore implements it.
 */
package com.weldalia.trueidsdk.internal

typealias SessionRepository = ProfileStore
