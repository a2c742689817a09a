/*
 * Callback that receives the TruePoint result as a raw String, or a TrueIdError.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.trueidsdk.common.TrueIdError

interface TruePointListener {
    fun onSuccess(data: String)
    fun onError(error: TrueIdError)
}
