/*
 * Callback that receives either a list of SubscriberData or a TrueIdError.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.SubscriberData

interface SubscribersListener {
    fun onSuccess(list: List<SubscriberData>)
    fun onError(error: TrueIdError)
}
