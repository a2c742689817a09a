/*
 * Holds one subscription record whose fields Gson maps from snake_case JSON keys; offerCode is the
 * only field typed as nullable.
 */
package com.weldalia.trueidsdk.customer.domain.model

import com.google.gson.annotations.SerializedName

data class SubscriptionData(
    @SerializedName("account_id")
    val accountId: String,
    @SerializedName("subscription_id")
    val subscriptionId: String,
    @SerializedName("offer_code")
    val offerCode: String?
)
