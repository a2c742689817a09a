package com.weldalia.trueidsdk.customer.domain.model

/**
 * Checkout parameters
 */
data class CheckoutParametersRequest(
    val productCode: String? = null,
    val cmsId: String? = null,
    val offerCode: String? = null,
    val callback: String? = null,
    val callbackCancel: String? = null
)
