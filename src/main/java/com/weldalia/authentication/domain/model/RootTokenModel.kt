/*
 * Carries root access and refresh tokens with their package name and client id, read and written
 * by Gson under snake_case keys.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class RootTokenModel(
    @SerializedName("package_name")
    var packageName: String? = null,
    @SerializedName("client_id")
    var clientId: String? = null,
    @SerializedName("root_access_token")
    var rootAccessToken: String? = null,
    @SerializedName("root_refresh_token")
    var rootRefreshToken: String? = null
)
