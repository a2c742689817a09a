/*
 * Gson-mapped error carrying HTTP and application details, with fields defaulting to zero or
 * empty. requireLogin builds a fixed error for functions called before login.
 */
package com.weldalia.trueidsdk.common

import com.google.gson.annotations.SerializedName

data class TrueIdError(
    @SerializedName("http_code") val httpCode: Int = 0,
    @SerializedName("http_message") val httpMessage: String = "",
    @SerializedName("error_code") val errorCode: String = "",
    @SerializedName("error_message") val errorMessage: String = ""
) {
    companion object {
        fun requireLogin(): TrueIdError = TrueIdError(
            errorCode = "110001",
            errorMessage = "Please login before using function."
        )
    }
}
