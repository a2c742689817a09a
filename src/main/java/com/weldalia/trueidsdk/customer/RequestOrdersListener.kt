/*
 * Callback that receives the orders reply as a raw String, or a TrueIdError.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.trueidsdk.common.TrueIdError

interface RequestOrdersListener {
    fun onSuccess(data: String)
    fun onError(error: TrueIdError)
}
