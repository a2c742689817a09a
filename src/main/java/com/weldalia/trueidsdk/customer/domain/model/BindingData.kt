/*
 * Holds one binding record as read from JSON with Gson, with each property mapped by
 * @SerializedName to its snake_case key.
 */
package com.weldalia.trueidsdk.customer.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, dates included, and status keeps the raw text instead of a
 * BindingStatus value.
 */
data class BindingData(
    @SerializedName("id")
    val id: String,

    @SerializedName("account_id")
    val accountId: String,

    @SerializedName("identifier_type")
    val identifierType: String,

    @SerializedName("identifier_value")
    val identifierValue: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("partner_code")
    val partnerCode: String,

    @SerializedName("partner_name")
    val partnerName: String,

    @SerializedName("binding_value")
    val bindingValue: String,

    @SerializedName("last_refresh")
    val lastRefresh: String,

    @SerializedName("last_refresh_by")
    val lastRefreshBy: String,

    @SerializedName("create_date")
    val createDate: String,

    @SerializedName("create_by")
    val createBy: String
)
