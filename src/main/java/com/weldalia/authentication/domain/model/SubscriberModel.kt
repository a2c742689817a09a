/*
 * Holds the subscriber record that Gson builds from JSON, binding each Kotlin property to its
 * snake_case key through @SerializedName so property names can change without touching the wire
 * format. The products and services arrays map to lists of the nested ProductModel and
 * ServiceModel types, and ids, statuses and dates all stay plain strings with no parsing.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Only the nested lists are structured, so callers must parse lastRefresh and createDate and
 * compare the status text themselves.
 */
data class SubscriberModel(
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
    val products: List<ProductModel>,

    @SerializedName("services")
    val services: List<ServiceModel>,

    @SerializedName("last_refresh")
    val lastRefresh: String,

    @SerializedName("create_date")
    val createDate: String
) {
    /**
     * One entry of the services array; financing is its only nullable field.
     */
    data class ServiceModel(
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

    /**
     * One entry of the products array; the five fields typed nullable may be null in the JSON for
     * a given product.
     */
    data class ProductModel(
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
}
