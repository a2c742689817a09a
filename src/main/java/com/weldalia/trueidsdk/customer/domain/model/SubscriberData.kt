/*
 * Describes a subscriber record as Gson reads it from JSON, with each @SerializedName mapping a
 * snake_case key onto a camelCase property. A subscriber nests two lists, products and services,
 * and each element is deserialized into its own nested data class. Status and date values stay raw
 * strings, so any parsing or comparison happens wherever the record is used.
 */
package com.weldalia.trueidsdk.customer.domain.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality and copy cover all nine constructor properties, including both
 * lists.
 */
data class SubscriberData(
    @SerializedName("id")
    val id: String,
    @SerializedName("account_id")
    val accountId: String,
    @SerializedName("partner_code")
    val partnerCode: String,
    @SerializedName("partner_subscriber_id")
    val partnerSubscriberId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("products")
    val products: List<ProductData>,
    @SerializedName("services")
    val services: List<ServiceData>,
    @SerializedName("last_refresh")
    val lastRefresh: String,
    @SerializedName("create_date")
    val createDate: String
) {
    /**
     * Only referenceId, activationDate, expireDate, bundleId and activationLink are nullable, so
     * these are the product fields the type lets be absent.
     */
    data class ProductData(
        @SerializedName("id")
        val id: String,
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("product_code")
        val productCode: String,
        @SerializedName("reference_id")
        val referenceId: String?,
        @SerializedName("status")
        val status: String,
        @SerializedName("activation_date")
        val activationDate: String?,
        @SerializedName("expire_date")
        val expireDate: String?,
        @SerializedName("bundle_id")
        val bundleId: String?,
        @SerializedName("activation_link")
        val activationLink: String?
    )

    /**
     * Of a service's fields, only financing is declared nullable.
     */
    data class ServiceData(
        @SerializedName("id")
        val id: String,
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("identifier_type")
        val identifierType: String,
        @SerializedName("display_name")
        val displayName: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("sub_type")
        val subType: String,
        @SerializedName("financing")
        val financing: String?,
        @SerializedName("status")
        val status: String,
        @SerializedName("modify_date")
        val modifyDate: String,
        @SerializedName("create_date")
        val createDate: String
    )
}
