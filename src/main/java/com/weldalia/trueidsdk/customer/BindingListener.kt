/*
 * Callback that receives either a list of BindingData or a TrueIdError.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.BindingData

interface BindingListener {
    fun onSuccess(list: List<BindingData>)
    fun onError(error: TrueIdError)
}
