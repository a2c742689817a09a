/*
 * Gson-serializable input naming the provider to sign in with.
 */
package com.weldalia.authentication.social.model

import com.google.gson.annotations.SerializedName

data class SocialAuthParams(
    @SerializedName("provider")
    val provider: String,
)
