/*
 * Turns Retrofit responses into JSON error strings shaped as ErrorMappingModel and wraps strings
 * as text/plain request bodies. getBody returns the body of a successful response and otherwise
 * throws an IllegalStateException whose message is that JSON, which String.toErrorModel can parse
 * back into the model.
 */
package com.weldalia.authentication.extensions

import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.ErrorResponse
import com.weldalia.authentication.domain.model.ErrorMappingModel
import java.net.HttpURLConnection
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Only a 400 response with an error body gets errorCode and errorMessage from the server; every
 * other case keeps the status code and message with empty strings.
 */
internal fun <T> Response<T>.toCustomErrorMessage(): String {
    if (code() == HttpURLConnection.HTTP_BAD_REQUEST) {
        return if (errorBody() != null) {
            val gson = Gson()
            // string() consumes the OkHttp body, so the raw error body cannot be read again
            // afterwards.
            val errResponse = gson.fromJson(errorBody()!!.string(), ErrorResponse::class.java)
            val errorModel = ErrorMappingModel(
                httpStatusCode = code(),
                httpStatusMessage = message(),
                errorCode = errResponse.error?.code ?: "",
                errorMessage = errResponse.error?.message ?: ""

            )
            gson.toJson(errorModel)

        } else {
            val errorModel = ErrorMappingModel(
                httpStatusCode = code(),
                httpStatusMessage = message(),
                errorCode = "",
                errorMessage = ""

            )
            Gson().toJson(errorModel)
        }
    } else {
        val errorModel = ErrorMappingModel(
            httpStatusCode = code(),
            httpStatusMessage = message(),
            errorCode = "",
            errorMessage = ""
        )
        return Gson().toJson(errorModel)
    }


}

internal fun String.toRequestBodyDataForm(): RequestBody {
    return this.toRequestBody("text/plain".toMediaTypeOrNull())
}

// Returns the body of a successful response, otherwise throws with the error message
internal fun <T> Response<T>.getBody(): T {
    // A successful response with a null body also throws: a 204 gives a message with
    // httpStatusCode 204 and empty error fields.
    return if (this.isSuccessful) body() ?: error(toCustomErrorMessage())
    else error(toCustomErrorMessage())
}
