package com.weldalia.authentication.extensions

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorMappingModel
import com.weldalia.authentication.logging.AuthLog

internal fun String.toErrorModel() =
    try {
        Gson().fromJson(this, ErrorMappingModel::class.java)
    } catch (exp: Exception) {
        AuthLog.recordHandledException(
            exp,
            "toErrorModel",
            "ErrorMappingModel"
        )
        null
    }
