/*
 * Gson deserializes a subscriber lookup into top-level result fields plus a list of subscriber
 * records, each holding its services and products. Each class has an implicit no-argument
 * constructor, so an absent key keeps its initializer: an empty string, zero or an empty list.
 * Optional values start as null.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

class SubscriberResponse {
    /**
     * The private setter leaves writes to reflective deserialization; a missing code key leaves 0.
     */
    @SerializedName("code")
    var code = 0
        private set

    /**
     * Gson sets even val fields by reflection, so this empty string only remains when the key is
     * absent.
     */
    @SerializedName("message")
    val message = ""

    @SerializedName("platform_module")
    var platformModule = 0
        private set

    @SerializedName("report_dashboard")
    var reportDashboard = 0
        private set

    /**
     * An absent data key yields an empty list, so callers can iterate without a null check.
     */
    @SerializedName("data")
    val data: List<Data> = emptyList()

    class Data {
        // Every record field is a String, including last_refresh and create_date, which are kept
        // unparsed.
        @SerializedName("account_id")
        val accountId = ""

        @SerializedName("partner_code")
        val partnerCode = ""

        @SerializedName("partner_subscriber_id")
        val partnerSubscriberId = ""

        @SerializedName("status")
        val status = ""

        @SerializedName("id")
        val id = ""

        @SerializedName("last_refresh")
        val lastRefresh = ""

        @SerializedName("create_date")
        val createDate = ""

        @SerializedName("services")
        val services: List<Service> = emptyList()

        @SerializedName("products")
        val products: List<Product> = emptyList()

        class Service {
            @SerializedName("id")
            val id = ""

            @SerializedName("identifier")
            val identifier = ""

            @SerializedName("identifier_type")
            val identifierType = ""

            @SerializedName("display_name")
            val displayName = ""

            @SerializedName("type")
            val type = ""

            @SerializedName("sub_type")
            val subType = ""

            // Unlike its empty-string neighbours, financing is nullable, so an absent key gives
            // null.
            @SerializedName("financing")
            var financing: String? = null
                private set

            @SerializedName("status")
            val status = ""

            @SerializedName("modify_date")
            val modifyDate = ""

            @SerializedName("create_date")
            val createDate = ""
        }

        class Product {
            @SerializedName("id")
            val id = ""

            @SerializedName("product_code")
            val productCode = ""

            @SerializedName("name")
            val name = ""

            @SerializedName("status")
            val status = ""

            @SerializedName("identifier")
            val identifier = ""

            /**
             * The reference, date, bundle and link fields are nullable and start as null; the
             * identifying fields above default to empty strings.
             */
            @SerializedName("reference_id")
            var referenceId: String? = null
                private set

            @SerializedName("activation_date")
            var activationDate: String? = null
                private set

            @SerializedName("expire_date")
            var expireDate: String? = null
                private set

            @SerializedName("bundle_id")
            var bundleId: String? = null
                private set

            @SerializedName("activation_link")
            var activationLink: String? = null
                private set
        }
    }
}
