/*
 * Holds an HTTP error reply whose snake_case JSON keys Gson maps onto these fields; any field not
 * given defaults to zero or an empty string.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class ErrorData(
    @SerializedName("http_code") val httpCode: Int = 0,
    @SerializedName("http_message") val httpMessage: String = "",
    @SerializedName("error_code") val errorCode: String = "",
    @SerializedName("error_message") val errorMessage: String = "",
)
