/*
 * Pairs an HTTP code and message with an error code and message, defaulting to zero or empty.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class ErrorMappingModel(
    @SerializedName("http_code")
    val httpCode: Int = 0,

    @SerializedName("http_message")
    val httpMessage: String = "",

    @SerializedName("error_code")
    val errorCode: String = "",

    @SerializedName("error_message")
    val errorMessage: String = ""

)
