/*
 * STAND-IN data for StandInServer, not the sign-in service's: the remote config it serves (every
 * URL pointing back at the server), the error-code table, the analytics map, and the one account
 * it holds with its profile and partner/customer records.
 */
package com.weldalia.trueidsdk.standin

import com.google.gson.Gson
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger

object StandInData {
    /** The held account: the subject of every token the server issues. */
    const val ACCOUNT = "1001"

    /** The partner code of the held partner records. */
    const val PARTNER = "STANDIN"

    private const val MOBILE = "0800000001"
    private const val DATE = "2024-01-01T00:00:00Z"

    private val gson = Gson()

    /** Accounts that have passed the mapping page. */
    val thaiIdLinked: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val orders = AtomicInteger()

    fun config(url: String): String {
        val scanner = mapOf(
            "scan_msg_1" to "Scan the QR code shown on the other device",
            "scan_login" to "Sign in on the other device?",
            "confirm_msg_1" to "It will be signed in with this account.",
            "confirm_button" to "Confirm",
        )
        return gson.toJson(mapOf(
            "identity" to mapOf(
                "api_get_token_url" to "${url}token",
                "api_get_user_info_url" to "${url}userinfo",
                "api_revoke_url" to "${url}revoke",
                "api_auth_qrcode" to "${url}qr",
                "ntp_android" to "127.0.0.1",
                "jwk_url" to "${url}jwks",
                "kid_android" to StandInServer.KID,
                "default_scope" to "openid profile",
                "api_biometric_token" to "${url}biometric/token",
                "api_biometric_revoke" to "${url}biometric/revoke",
                "web_signin_url" to "${url}signin",
                "web_signup_url" to "${url}signup",
                "web_recovery_url" to "${url}recovery",
                "web_verify_thaiid_url" to "${url}mapping",
                "timeout_api_webview" to 30,
            ),
            "sdk" to mapOf("sc" to StandInServer.FORCE_REFRESH_KEY),
            "qr" to mapOf("scanner" to mapOf("th" to scanner, "en" to scanner)),
            "partner" to mapOf(
                "api_get_subscriber_customer" to "${url}partner/{id}/subscribers",
                "api_get_binding_customer" to "${url}partner/{id}/bindings",
                "api_get_subscriptions_customer" to "${url}partner/{id}/subscriptions",
                "api_get_truepoint_customer" to "${url}partner/truepoint",
                "api_get_truepoint_default_fields" to "balance,tier",
                "api_post_orders_b2b" to "${url}partner/orders",
                "uri_checkout" to "${url}checkout",
            ),
        ))
    }

    /** Entries merged into the SDK's error JSON for the codes the server sends. */
    val errorCodes = mapOf(
        "1024" to mapOf("error_message" to "Your session has ended. Please sign in again."),
        "4053" to mapOf("error_message" to "Please sign in again."),
    )

    /** Screen labels for the pages' screen names, and one action per flag that the SDK sets. */
    val analytics = mapOf(
        "Screens" to mapOf("LOGIN" to "Login", "SIGNUP_FLOW_A" to "Sign up", "FORGOT" to "Forgot password", "VERIFY" to "Verify"),
        "Events" to mapOf(
            "Account" to mapOf(
                "Action" to listOf(
                    "Login_End", "Signup_End", "Forgot_End", "Verify_End",
                    "Get_Profile", "Get_Profile_More", "Logout", "Refresh_Token",
                ).associateWith { mapOf("name" to it.replace('_', ' ')) },
                "Category" to "Account",
            ),
        ),
    )

    fun profile(sub: String) = mapOf(
        "uid" to sub.toInt(),
        "display_name" to "Stand-in User",
        "login_by_account" to MOBILE,
        "reg_date" to DATE,
        "avatar" to "",
        "trueid" to mapOf("mobile" to MOBILE, "email" to "standin@example.org"),
        "refs" to mapOf(
            "truecorp" to mapOf("trueid" to mapOf("thaiid_link" to if (sub in thaiIdLinked) "1" else "")),
            "ascend" to mapOf("truemoney" to mapOf("tmn_id" to "", "status" to 0, "created_at" to 0, "updated_at" to 0)),
        ),
    )

    private val partnerLists = mapOf(
        "subscribers" to listOf("active", "inactive").mapIndexed { i, status ->
            mapOf(
                "id" to "subscriber-$i", "account_id" to ACCOUNT, "partner_code" to PARTNER,
                "partner_subscriber_id" to MOBILE, "status" to status, "last_refresh" to DATE, "create_date" to DATE,
                "products" to listOf(mapOf(
                    "id" to "product-$i", "identifier" to MOBILE, "name" to "Stand-in plan", "product_code" to "PLAN-$i",
                    "status" to status, "activation_date" to DATE,
                )),
                "services" to listOf(mapOf(
                    "id" to "service-$i", "identifier" to MOBILE, "identifier_type" to "mobile", "display_name" to "Mobile",
                    "type" to "mobile", "sub_type" to "postpaid", "status" to status, "modify_date" to DATE, "create_date" to DATE,
                )),
            )
        },
        "bindings" to listOf(mapOf(
            "id" to "binding-0", "account_id" to ACCOUNT, "identifier_type" to "mobile", "identifier_value" to MOBILE,
            "status" to "active", "partner_code" to PARTNER, "partner_name" to "Stand-in Partner", "binding_value" to MOBILE,
            "last_refresh" to DATE, "last_refresh_by" to "system", "create_date" to DATE, "create_by" to "system",
        )),
        "subscriptions" to listOf("active", "expired").mapIndexed { i, status ->
            mapOf(
                "account_id" to ACCOUNT, "subscription_id" to "subscription-$i", "offer_code" to "OFFER-$i",
                "status" to status, "partner_code" to PARTNER,
            )
        },
    )

    /** The account's records of one list, narrowed by the partner_code and status asked for. */
    fun partnerData(account: String, list: String, query: Map<String, String>) =
        partnerLists.getValue(list).filter { record ->
            record["account_id"] == account &&
                listOf("partner_code", "status").all { query[it].isNullOrEmpty() || record[it] == query[it] }
        }

    /** The account's points, only the fields asked for. */
    fun truePoints(account: String, fields: String) =
        mapOf("account_id" to account, "balance" to 1200, "tier" to "classic", "expiring" to 100)
            .filterKeys { it == "account_id" || it in fields.split(",") }

    fun order(body: String) = mapOf("order_id" to "order-${orders.incrementAndGet()}", "request" to body)

    fun envelope(data: Any) = mapOf("code" to 200, "message" to "success", "data" to data)
}
