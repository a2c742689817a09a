/*
 * Keeps the error-code table: saves it as JSON text and reads it back as a JSONObject, or null
 * when the stored text does not parse.
 */
package com.weldalia.trueidsdk.internal

import org.json.JSONObject

interface ErrorCodeRepository {
    fun saveErrorCode(json: String)

    fun getErrorCode(): JSONObject?
}
