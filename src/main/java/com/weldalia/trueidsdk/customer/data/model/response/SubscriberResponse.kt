/*
 * Gson model of the subscriber reply, nested two levels deep. The top level carries the same code,
 * data, message, platform_module and report_dashboard keys as the binding and subscription
 * replies. Each Data entry is one subscriber, with lists of products and services.
 */
package com.weldalia.trueidsdk.customer.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * Fields are filled by reflection after the no-arg constructor runs, so absent keys keep the
 * initial values below and private setters do not stop Gson from writing.
 */
class SubscriberResponse {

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

        @SerializedName("create_date")
        val createDate: String = ""

        @SerializedName("id")
        val id: String = ""

        @SerializedName("last_refresh")
        val lastRefresh: String = ""

        @SerializedName("partner_code")
        val partnerCode: String = ""

        @SerializedName("partner_subscriber_id")
        val partnerSubscriberId: String = ""

        /**
         * Defaults to an empty list, so a subscriber without a products key can be iterated
         * without a null check unless the JSON holds an explicit null.
         */
        @SerializedName("products")
        val products: List<Product> = listOf()

        @SerializedName("services")
        val services: List<Service> = listOf()

        @SerializedName("status")
        val status: String = ""

        /**
         * Unlike the fields defaulted to empty strings, the activation, bundle, expiry and
         * reference fields default to null, so callers must tell an absent value from an empty
         * one.
         */
        class Product {
            @SerializedName("activation_date")
            var activationDate: String? = null
                private set

            @SerializedName("activation_link")
            var activationLink: String? = null
                private set

            @SerializedName("bundle_id")
            var bundleId: String? = null
                private set

            @SerializedName("expire_date")
            var expireDate: String? = null
                private set

            @SerializedName("id")
            val id: String = ""

            @SerializedName("identifier")
            val identifier: String = ""

            @SerializedName("name")
            val name: String = ""

            @SerializedName("product_code")
            val productCode: String = ""

            @SerializedName("reference_id")
            var referenceId: String? = null
                private set

            @SerializedName("status")
            val status: String = ""
        }

        /**
         * Only financing is nullable here; every other field is an empty string when its key is
         * absent.
         */
        class Service {
            @SerializedName("create_date")
            val createDate: String = ""

            @SerializedName("display_name")
            val displayName: String = ""

            @SerializedName("financing")
            var financing: String? = null
                private set

            @SerializedName("id")
            val id: String = ""

            @SerializedName("identifier")
            val identifier: String = ""

            @SerializedName("identifier_type")
            val identifierType: String = ""

            @SerializedName("modify_date")
            val modifyDate: String = ""

            @SerializedName("status")
            val status: String = ""

            @SerializedName("sub_type")
            val subType: String = ""

            @SerializedName("type")
            val type: String = ""
        }
    }
}
