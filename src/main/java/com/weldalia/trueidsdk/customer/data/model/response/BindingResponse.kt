/*
 * Gson model of the binding reply: SerializedName maps snake_case JSON keys onto a code, a
 * message, a data list and two further ints, and each Data entry holds one binding's string
 * fields.
 */
package com.weldalia.trueidsdk.customer.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Gson writes fields by reflection, so private setters do not block it; keys missing from the JSON
 * keep these defaults (0, empty string, empty list), while an explicit JSON null is stored even in
 * non-null types.
 */
class BindingResponse {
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

        @SerializedName("binding_value")
        val bindingValue: String = ""

        @SerializedName("create_by")
        val createBy: String = ""

        @SerializedName("create_date")
        val createDate: String = ""

        @SerializedName("id")
        val id: String = ""

        @SerializedName("identifier_type")
        val identifierType: String = ""

        @SerializedName("identifier_value")
        val identifierValue: String = ""

        @SerializedName("last_refresh")
        val lastRefresh: String = ""

        @SerializedName("last_refresh_by")
        val lastRefreshBy: String = ""

        @SerializedName("partner_code")
        val partnerCode: String = ""

        @SerializedName("partner_name")
        val partnerName: String = ""

        @SerializedName("status")
        val status: String = ""
    }
}
