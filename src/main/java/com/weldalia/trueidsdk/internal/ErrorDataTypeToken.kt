/*
 * Captures the ErrorData type so Gson can deserialise into it through a Type.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.domain.model.ErrorData

internal class ErrorDataTypeToken : TypeToken<ErrorData>()
