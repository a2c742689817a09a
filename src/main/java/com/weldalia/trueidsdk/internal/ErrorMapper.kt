/*
 * Turns a JSON error body into ErrorData or TrueIdError with Gson, falling back to an object that
 * carries the raw text when parsing fails.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorData
import com.weldalia.trueidsdk.common.TrueIdError

abstract class ErrorMapper {

    companion object {
        fun toErrorData(json: String?): ErrorData {
            return try {
                // Gson yields null for null or empty input, so the !! throws and the catch builds
                // the fallback.
                Gson().fromJson(
                    json, ErrorData::class.java
                )!!
            } catch (e: Exception) {
                AuthErrorReporter.recordExceptionWithAttribute(
                    e, "toErrorData", "ErrorData"
                )
                // Example: "oops" is not a JSON object, so the result is ErrorData with errorMessage
                // "oops"; a null json gives "An Unknown error".
                ErrorData(errorMessage = json ?: "An Unknown error")
            }
        }

        fun toTrueIdError(json: String?): TrueIdError {
            return try {
                Gson().fromJson(
                    json, TrueIdError::class.java
                )!!
            } catch (e: Exception) {
                AuthErrorReporter.recordExceptionWithAttribute(
                    e, "toErrorData", "ErrorData"
                )
                TrueIdError(errorMessage = json ?: "An Unknown error")
            }
        }
    }
}
