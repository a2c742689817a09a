/*
 * Parses a JSON string, such as a getBody error message, back into ErrorMappingModel, reporting
 * any parse failure and returning null instead.
 */
package com.weldalia.authentication.extensions

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorMappingModel
import com.weldalia.trueidsdk.internal.AuthErrorReporter

internal fun String.toErrorModel() =
    try {
        Gson().fromJson(this, ErrorMappingModel::class.java)
    } catch (exp: Exception) {
        AuthErrorReporter.record(
            exp,
            "toErrorModel",
            "ErrorMappingModel"
        )
        null
    }
