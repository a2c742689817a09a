/*
 * Stores a raw JSON string through the preference repository and reads a preference value back,
 * parsed as a JSONObject.
 */
package com.weldalia.trueidsdk.internal

import org.json.JSONObject

class ErrorCodeRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : ErrorCodeRepository {
    override fun saveErrorCode(json: String) {
        authPreferenceRepository.errorCode = json
    }

    override fun getErrorCode(): JSONObject? {
        // Any parse failure, such as a stored value that is not a JSON object, is reported and
        // turned into a null result instead of being thrown.
        return try {
            JSONObject(authPreferenceRepository.errorCode)
        } catch (e: Exception) {
            AuthErrorReporter.recordExceptionWithAttribute(
                e,
                "ErrorCodeRepositoryImpl",
                "getErrorCode",
            )
            null
        }
    }
}
