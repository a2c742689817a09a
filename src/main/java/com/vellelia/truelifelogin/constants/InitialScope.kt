/*
 * Deprecated string constants naming permission scopes that a login request may ask for.
 */
package com.vellelia.truelifelogin.constants

@Deprecated("This class is deprecated, Class will be remove in future release")
object InitialScope {
    const val PROFILE = "public_profile"
    const val MOBILE = "mobile"
    const val EMAIL = "email"
    const val REFERENCE = "references"
}
