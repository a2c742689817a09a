/*
 * STAND-IN for the sign-in service, not the service itself: a small HTTP server on 127.0.0.1 that
 * answers the calls the SDK makes, so that tests and examples run the SDK's own code on this
 * machine. It serves the remote config (encrypted with the SDK's CryptoHelper, every URL in it
 * pointing back here), the error-code table, the analytics map and the JWKS; issues RS256 tokens
 * for an authorization code (PKCE checked), a login code or a refresh token; revokes sessions;
 * answers user info, QR login, biometric token and revoke, and the partner/customer calls from the
 * one account it holds (StandInData.kt); and answers the sign-in, sign-up, recovery and mapping
 * pages with a 302 to the trueid:// URL that the SDK's AuthWebViewClient handles. No NTP: runs
 * keep Settings.Global.AUTO_TIME at 1.
 */
package com.weldalia.trueidsdk.standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.weldalia.trueidsdk.internal.CryptoHelper
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.jose4j.jwk.JsonWebKey
import org.jose4j.jwk.JsonWebKeySet
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.jose4j.jwt.JwtClaims
import org.jose4j.jwt.consumer.JwtConsumerBuilder

object StandInServer {
    /** The config's kid_android and the key id of the signing key. */
    const val KID = "stand-in-key"

    /** The config's sdk.sc, the secret that a forced refresh must be given. */
    const val FORCE_REFRESH_KEY = "stand-in-sc"

    private const val TOKEN_SECONDS = 3600

    private val gson = Gson()
    private val key = RsaJwkGenerator.generateJwk(2048).apply {
        keyId = KID
        algorithm = AlgorithmIdentifiers.RSA_USING_SHA256
    }
    private var server: HttpServer? = null
    private var url = ""

    private class Grant(val sub: String, val clientId: String, val challenge: String = "")

    // authorization codes and login codes, each used once; sessions by refresh token
    private val codes = ConcurrentHashMap<String, Grant>()
    private val loginCodes = ConcurrentHashMap<String, Grant>()
    private val sessions = ConcurrentHashMap<String, Grant>()
    private val biometricTokens = ConcurrentHashMap<String, String>()

    /** Starts the server on a free port, unless it runs already; returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                url = "http://127.0.0.1:${address.port}/"
                createContext("/") { exchange -> exchange.use { answer(it) } }
                start()
            }
        }
        return url
    }

    /**
     * Starts the stand-in and points the SDK at it with the settings that the README names;
     * returns its base URL.
     */
    fun pointSdkAtIt(): String {
        val base = start()
        System.setProperty("trueid.assets.url", base)
        System.setProperty("trueid.connectivity.host", "127.0.0.1")
        System.setProperty("trueid.connectivity.port", java.net.URI(base).port.toString())
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private class Reply(val status: Int, val body: String, val location: String? = null)

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            error(500, "server_error", e.toString())
        }
        val bytes = reply.body.toByteArray()
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val query = parse(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().decodeToString()
        val isForm = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
        val form = if (isForm) parse(body) else emptyMap()
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val partner = Regex("/partner/([^/]*)/(subscribers|bindings|subscriptions)").matchEntire(path)
        return when {
            path.matches(Regex("/(alpha|preprod|prod)/Q1myl4xIXa.txt")) ->
                Reply(200, CryptoHelper.encrypt(StandInData.config(url)))
            path == "/AAA_ERROR_CODE.json" -> ok(StandInData.errorCodes)
            path == "/AAA_GA.json" -> ok(StandInData.analytics)
            path == "/jwks" -> Reply(200, JsonWebKeySet(key).toJson(JsonWebKey.OutputControlLevel.PUBLIC_ONLY))
            path == "/signin" -> signIn(query)
            path == "/signup" -> loginCodePage("register_success", query)
            path == "/recovery" -> loginCodePage("forgotpassword_success", query)
            path == "/mapping" -> mapping(subjectOf(bearer))
            path == "/token" -> token(form)
            path == "/revoke" -> subjectOf(bearer)?.let { sub ->
                sessions.values.removeIf { it.sub == sub }
                ok(emptyMap<String, String>())
            } ?: unauthorized()
            path == "/userinfo" -> subjectOf(bearer)?.let { ok(StandInData.profile(it)) } ?: unauthorized()
            path == "/qr" -> when {
                form["qr_data"].isNullOrEmpty() -> error(400, "invalid_request", "Missing qr_data.")
                sessions[form["refresh_token"].orEmpty()] == null -> error(400, "1024", "Invalid refresh token.")
                else -> ok("ok")
            }
            path == "/biometric/token" -> subjectOf(bearer)?.let { sub ->
                val token = UUID.randomUUID().toString()
                biometricTokens[token] = sub
                ok(mapOf("biometric_token" to token))
            } ?: unauthorized()
            path == "/biometric/revoke" -> biometricTokens.remove(form["silent_token"].orEmpty())
                ?.let { ok(emptyMap<String, String>()) }
                ?: error(400, "invalid_token", "Unknown silent_token.")
            partner != null -> {
                val (id, list) = partner.destructured
                val sub = subjectOf(bearer) ?: return unauthorized()
                if (sub != id) return error(403, "forbidden", "The token's subject is not $id.")
                ok(StandInData.envelope(StandInData.partnerData(id, list, query)))
            }
            path == "/partner/truepoint" -> subjectOf(bearer)?.let { sub ->
                ok(StandInData.envelope(StandInData.truePoints(sub, query["fields"].orEmpty())))
            } ?: unauthorized()
            path == "/partner/orders" -> when {
                bearer.isNullOrEmpty() -> unauthorized()
                body.isEmpty() -> error(400, "invalid_request", "Missing order body.")
                else -> ok(StandInData.envelope(StandInData.order(body)))
            }
            else -> error(404, "not_found", "No stand-in route for $path.")
        }
    }

    /** The sign-in page: a fresh code for the held account, bound to the page's PKCE challenge. */
    private fun signIn(query: Map<String, String>): Reply {
        val challenge = query["code_challenge"]
        if (challenge.isNullOrEmpty() || query["code_challenge_method"] != "S256") {
            return error(400, "invalid_request", "code_challenge with code_challenge_method=S256 required.")
        }
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(StandInData.ACCOUNT, query["client_id"].orEmpty(), challenge)
        return redirect("code_success", mapOf("code" to code, "state" to query["state"]))
    }

    /** The sign-up and recovery pages: a fresh login code for the held account. */
    private fun loginCodePage(protocol: String, query: Map<String, String>): Reply {
        val loginCode = UUID.randomUUID().toString()
        loginCodes[loginCode] = Grant(StandInData.ACCOUNT, query["client_id"].orEmpty())
        return redirect(protocol, mapOf("login_code" to loginCode))
    }

    private fun mapping(sub: String?): Reply {
        val protocol = when {
            sub == null -> "mapping_fail"
            StandInData.thaiIdLinked.add(sub) -> "mapping_success"
            else -> "mapping_already"
        }
        return Reply(302, "", "trueid://$protocol")
    }

    private fun redirect(protocol: String, json: Map<String, String?>) =
        Reply(302, "", "trueid://$protocol?" + URLEncoder.encode(gson.toJson(json), "UTF-8"))

    private fun token(form: Map<String, String>): Reply {
        val grant = when {
            form["grant_type"] == "authorization_code" -> {
                val grant = codes.remove(form["code"].orEmpty())
                    ?: return error(400, "invalid_grant", "Unknown or used code.")
                if (grant.challenge != s256(form["code_verifier"].orEmpty())) {
                    return error(400, "invalid_grant", "code_verifier does not match code_challenge.")
                }
                grant
            }
            form["grant_type"] == "refresh_token" -> {
                val refreshToken = form["refresh_token"]
                if (refreshToken.isNullOrEmpty()) return error(400, "4053", "Missing refresh_token parameter.")
                val session = sessions[refreshToken] ?: return error(400, "1024", "Invalid refresh token.")
                return ok(tokens(refreshToken, session, form["device_id"]))
            }
            form["login_code"] != null -> loginCodes.remove(form["login_code"].orEmpty())
                ?: return error(400, "invalid_grant", "Unknown or used login_code.")
            else -> return error(400, "invalid_request", "Unsupported grant.")
        }
        val refreshToken = UUID.randomUUID().toString()
        sessions[refreshToken] = grant
        return ok(tokens(refreshToken, grant, form["device_id"]))
    }

    private fun tokens(refreshToken: String, grant: Grant, deviceId: String?): Map<String, Any> {
        val claims = JwtClaims().apply {
            issuer = url
            setAudience(grant.clientId.ifEmpty { "stand-in-client" })
            subject = grant.sub
            setIssuedAtToNow()
            setExpirationTimeMinutesInTheFuture(TOKEN_SECONDS / 60f)
            deviceId?.let { setClaim("device_id", it) }
        }
        val jws = JsonWebSignature().apply {
            payload = claims.toJson()
            key = this@StandInServer.key.privateKey
            keyIdHeaderValue = KID
            algorithmHeaderValue = AlgorithmIdentifiers.RSA_USING_SHA256
        }
        return mapOf(
            "access_token" to jws.compactSerialization,
            "refresh_token" to refreshToken,
            "expires_in" to TOKEN_SECONDS,
            "truemoney" to "",
        )
    }

    /** The subject of a valid access token issued here, else null. */
    private fun subjectOf(accessToken: String?): String? = try {
        JwtConsumerBuilder()
            .setVerificationKey(key.publicKey)
            .setExpectedIssuer(url)
            .setSkipDefaultAudienceValidation()
            .setRequireSubject()
            .setRequireExpirationTime()
            .build()
            .processToClaims(accessToken)
            .subject
    } catch (e: Exception) {
        null
    }

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun ok(body: Any) = Reply(200, gson.toJson(body))

    private fun unauthorized() = error(401, "invalid_token", "A valid Bearer access token is required.")

    /** The error body that BaseRepository reads: {"error":{"code":…,"message":…}}. */
    private fun error(status: Int, code: String, message: String) =
        Reply(status, gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message))))
}
