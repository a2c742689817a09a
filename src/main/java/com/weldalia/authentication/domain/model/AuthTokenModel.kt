/*
 * Holds the root and regular access and refresh tokens that Gson maps from JSON. It also holds the
 * truemoney flag and expires_in. Tokens default to null, the flag to false and expires_in to 0.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class AuthTokenModel(
    @SerializedName("root_access_token")
    val rootAccessToken: String? = null,

    @SerializedName("root_refresh_token")
    val rootRefreshToken: String? = null,

    @SerializedName("access_token")
    val accessToken: String? = null,

    @SerializedName("refresh_token")
    val refreshToken: String? = null,

    @SerializedName("truemoney")
    val isRegisterTrueMoney: Boolean = false,

    @SerializedName("expires_in")
    val expiresIn: Int = 0
)
