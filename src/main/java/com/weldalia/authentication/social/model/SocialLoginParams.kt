/*
 * Gson-serializable result of a social login. Each subclass fixes status to "success" or "error"
 * and adds the token or the error code.
 */
package com.weldalia.authentication.social.model

import com.google.gson.annotations.SerializedName

sealed class SocialLoginParams(
    @SerializedName("provider")
    val provider: String?,
    @SerializedName("status")
    val status: String,
) {
    class Success(provider: String?, @SerializedName("token") val token: String?) :
        SocialLoginParams(provider, "success")

    class Error(provider: String?, @SerializedName("error_code")val errorCode: String?) :
        SocialLoginParams(provider, "error")
}
