/*
 * Describes a silent-login tracking event with app, language, page, SSO id and error fields, named
 * for Gson under snake_case keys.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so omitted values stay blank instead of null.
 */
data class SilentLoginTrackEventModel(
    @SerializedName("event")
    val event: String = "",

    @SerializedName("app_name")
    val appName: String = "",

    @SerializedName("language")
    val language: String = "",

    @SerializedName("page_name")
    val pageName: String = "",

    @SerializedName("sso_id")
    val ssoId: String = "",

    @SerializedName("error_desc")
    val errorDesc: String = "",

    @SerializedName("error_code")
    val errorCode: String = ""
)
