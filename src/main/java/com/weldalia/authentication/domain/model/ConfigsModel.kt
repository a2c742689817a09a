/*
 * Describes one remote configuration document that Gson reads into an object. It holds service
 * endpoint URLs, web page URLs, a URL whitelist, a default scope, a key id and a webview timeout.
 * It also nests per-language scanner texts and a group of partner endpoints. Strings default to
 * empty and lists to empty, so callers usually read non-null values; scanner and its language
 * entries are the nullable exceptions.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

class ConfigsModel {

    @SerializedName("api_get_token_url")
    val apiGetTokenUrl: String = ""

    @SerializedName("api_get_user_info_url")
    val apiGetUserInfoUrl: String = ""

    @SerializedName("api_revoke_url")
    val apiRevokeUrl: String = ""

    @SerializedName("api_auth_qrcode")
    val apiAuthQrCode: String = ""

    @SerializedName("ntp_android")
    val apiNtpTimeUrl: String = ""

    @SerializedName("jwk_url")
    val apiJwkUrl: String = ""

    @SerializedName("tmn_binding_url")
    val apiTmnBindingUrl: String = ""

    @SerializedName("api_get_subscribers")
    val apiGetSubscribers: String = ""

    @SerializedName("api_biometric_token")
    val apiBiometricToken: String = ""

    @SerializedName("api_biometric_revoke")
    val apiBiometricRevoke: String = ""

    @SerializedName("web_recovery_url")
    val webRecoveryUrl: String = ""

    @SerializedName("web_signin_url")
    val webSignInUrl: String = ""

    @SerializedName("web_signup_url")
    val webSignUpUrl: String = ""

    @SerializedName("web_update_password")
    val webUpdatePassword: String = ""

    @SerializedName("web_verify_thaiid_url")
    val webVerifyThaiIdUrl: String = ""

    /**
     * Declared var, unlike most fields, so it can be reassigned after parsing; empty when the key
     * is absent.
     */
    @SerializedName("whitelist_url")
    var whitelistUrl: List<String> = emptyList()

    @SerializedName("kid_android")
    val kidAndroid: String = ""

    @SerializedName("default_scope")
    val defaultScope: String = ""

    /**
     * Seconds; 0 when the config has no value, which leaves the API clients without a timeout.
     */
    @SerializedName("timeout_api_webview")
    val timeoutApiWebview: Int = 0

    /**
     * Read from the short key sc and also a var, so it can be replaced after parsing.
     */
    @SerializedName("sc")
    var keySC: String = ""

    /**
     * Stays null when the config has no scanner object, so readers must null-check before choosing
     * a language.
     */
    @SerializedName("scanner")
    var scanner: ScannerGroup? = null

    /**
     * Starts as a fresh instance, so partner URLs read as empty strings when the key is absent.
     */
    @SerializedName("partner")
    var partner: PartnerModel = PartnerModel()

    /**
     * Splits scanner texts by language: th and en are each nullable and stay null when missing.
     */
    class ScannerGroup {

        @SerializedName("th")
        var scannerTh: Scanner? = null

        @SerializedName("en")
        var scannerEn: Scanner? = null

        // User-facing scan and confirm texts for one language, all empty by default.
        class Scanner {

            @SerializedName("scan_msg_1")
            val scanMessage: String = ""

            @SerializedName("scan_login")
            val confirmHeader: String = ""

            @SerializedName("confirm_msg_1")
            val confirmMessage: String = ""

            @SerializedName("confirm_button")
            val confirmButton: String = ""
        }
    }

    /**
     * Partner endpoint URLs plus a checkout URI, every one an empty string by default.
     */
    class PartnerModel {

        @SerializedName("api_get_subscriber_customer")
        val apiGetSubscriberCustomer: String = ""

        @SerializedName("api_get_binding_customer")
        val apiGetBindingCustomer: String = ""

        @SerializedName("api_get_subscriptions_customer")
        val apiGetSubscriptionsCustomer: String = ""

        @SerializedName("api_get_truepoint_customer")
        val apiGetTruePointCustomer: String = ""

        @SerializedName("api_get_truepoint_default_fields")
        val apiGetTruePointDefaultFields: String = ""

        @SerializedName("api_post_orders_b2b")
        val apiPostOrdersB2b: String = ""

        @SerializedName("uri_checkout")
        val uriCheckout: String = ""

    }

}
