/*
 * Callback that receives either a list of SubscriptionData or a TrueIdError.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData

interface SubscriptionsListener {
    fun onSuccess(list: List<SubscriptionData>)
    fun onError(error: TrueIdError)
}
