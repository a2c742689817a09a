/*
 * Gives repositories helpers that unwrap Retrofit responses, or throw an IllegalStateException
 * whose message is a JSON error summary. Both require variants treat a non-2xx status or a null
 * body as failure. The OrErrorCode variant adds the entry that
 * errorCodeRepository.getErrorCode() holds for the server's error code.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.trueidsdk.internal.AuthErrorReporter.recordExceptionWithAttribute
import org.json.JSONObject
import retrofit2.Response

internal abstract class BaseRepository(private val errorCodeRepository: ErrorCodeRepository) {

    fun <T> Response<T>.requireBody(): T {
        return if (this.isSuccessful) {
            val body = body()
            // On a successful response the error body is absent, so it parses as "{}". Only
            // http_code and http_message then carry information.
            body ?: throw IllegalStateException(buildErrorJson().toString())
        } else {
            throw IllegalStateException(buildErrorJson().toString())
        }
    }

    fun <T> Response<T>.requireBodyOrErrorCode(): T {
        return if (this.isSuccessful) {
            val body = body()
            body ?: throw IllegalStateException(getErrorDetails().toString())
        } else {
            throw IllegalStateException(getErrorDetails().toString())
        }
    }

    fun Response<*>.buildErrorJson(): JSONObject {
        // An unreadable error body falls back to an empty object; the HTTP details are still reported.
        val errorJson = try {
            JSONObject(errorBody()?.string() ?: "{}")
        } catch (e: Exception) {
            recordExceptionWithAttribute(e, "BaseApiRepository", "getErrorMessage")
            JSONObject()
        }
        // A nested error object supplies code and message. Otherwise a top-level "error" string
        // becomes the message; for example, {"error":"denied"} gives an empty error_code and
        // error_message "denied".
        val errorObject = errorJson.optJSONObject("error")
        val errorCode = errorObject?.optString("code").orEmpty()
        val errorMessage = errorObject?.optString("message") ?: errorJson.optString("error")

        return JSONObject().apply {
            put("http_code", this@buildErrorJson.code())
            put("http_message", this@buildErrorJson.message())
            put("error_code", errorCode)
            put("error_message", errorMessage)
        }
    }

    fun Response<*>.getErrorDetails(): JSONObject {
        val baseError = this.buildErrorJson()
        val code = baseError.optString("error_code")

        // When there is no table, or no entry for the code, the base summary is returned
        // unchanged.
        return errorCodeRepository.getErrorCode()?.optJSONObject(code)?.let { details ->
            baseError.mergeJson(details)
        } ?: baseError
    }

    /**
     * Builds a new object in which keys from other overwrite keys of the same name from this.
     * Neither input is modified.
     */
    fun JSONObject.mergeJson(other: JSONObject): JSONObject {
        val out = JSONObject()
        this.keys().forEach { key -> out.put(key, this.get(key)) }
        other.keys().forEach { key -> out.put(key, other.get(key)) }
        return out
    }
}
