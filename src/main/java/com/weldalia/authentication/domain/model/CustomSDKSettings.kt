/*
 * Mutable flags for hiding the login close and back buttons; back starts hidden.
 */
package com.weldalia.authentication.domain.model

data class CustomSDKSettings(
    var isHiddenCloseLoginButton: Boolean = false,
    var isHiddenBackLoginButton: Boolean = true,
)
