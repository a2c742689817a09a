/*
 * Gson model of the subscription reply: it has the shared code, message and data envelope, and
 * each Data entry gives an account id, a subscription id and an optional offer code.
 */
package com.weldalia.trueidsdk.customer.data.model.response

import com.google.gson.annotations.SerializedName

class SubscriptionResponse {
    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("data")
    val dataList: List<Data> = listOf()

    @SerializedName("message")
    val message: String = ""

    @SerializedName("platform_module")
    var platformModule: Int = 0
        private set

    @SerializedName("report_dashboard")
    var reportDashboard: Int = 0
        private set

    class Data {
        @SerializedName("account_id")
        val accountId: String = ""

        /**
         * Defaults to null rather than empty, so an absent offer_code can be told apart from an
         * empty one.
         */
        @SerializedName("offer_code")
        var offerCode: String? = null
            private set

        @SerializedName("subscription_id")
        val subscriptionId: String = ""
    }
}
