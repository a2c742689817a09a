package com.weldalia.authentication.domain.usecase

import android.util.Base64
import com.weldalia.authentication.domain.model.Auth0Model
import com.weldalia.trueidsdk.internal.AuthModelProvider
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * [AuthModelProvider] implementation
 */
class Auth0UseCaseImpl : AuthModelProvider {

    /**
     * The verifier is created first because the challenge is derived from it; the state is
     * independent of both.
     */
    override fun execute(): Auth0Model {
        val codeVerifier: String = createCodeVerifier()

        return Auth0Model().apply {
            this.codeVerifier = codeVerifier
            this.state = randomState()
            this.codeChallenge = createCodeChallenge(codeVerifier)
        }
    }

    /**
     * Cryptographically-random value that is used to prevent CSRF. Opaque value
     */
    private fun randomState(): String {

        // 32 random bytes encode to 43 URL-safe characters with no padding or line breaks, so the
        // state can go into a URL unescaped.
        val random = ByteArray(STATE_SIZE)
        SecureRandom().nextBytes(random)

        return Base64.encodeToString(
            random,
            Base64.NO_PADDING
                or Base64.NO_WRAP
                or Base64.URL_SAFE
        ).orEmpty()
    }

    /**
     * High-entropy cryptographic random string using the unreserved characters
     * [A-Z] / [a-z] / [0-9] / "-" / "." / "_" / "~" from Section 2.3 of [RFC3986],
     * with a minimum length of 43 characters and a maximum length of 128 characters.
     *
     * Min: dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk
     * Max: dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXkdBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk
     */
    private fun createCodeVerifier(): String {

        val sr = SecureRandom()
        // 32 bytes encode to 43 characters (32 × 8 / 6 = 42.67, rounded up), the minimum length
        // stated above.
        val code = ByteArray(CODE_VERIFIER_SIZE)
        sr.nextBytes(code)

        val encodeToString: String? = Base64.encodeToString(
            code,
            Base64.NO_PADDING
                or Base64.NO_WRAP
                or Base64.URL_SAFE
        )

        return if (!encodeToString.isNullOrEmpty()) encodeToString
        else ""
    }

    /**
     * SHA256(Code Verifier)
     * MIN: w6uP8Tcg6K2QR905Rms8iXTlksL6OD1KOWBxTK7wxPI
     * MAX: uw34qWBQ-9oy_wou-4W0OA7fyepaW9b3YkgegLrKyRo
     */
    private fun createCodeChallenge(codeVerifier: String): String {

        // US-ASCII loses nothing here, since the verifier holds only URL-safe Base64 characters.
        val verifierBytes: ByteArray = codeVerifier.toByteArray(Charsets.US_ASCII)
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(verifierBytes, 0, verifierBytes.size)
        val sha256: ByteArray = messageDigest.digest()

        // The SHA-256 digest is also 32 bytes, so the challenge is 43 characters as well.
        return Base64.encodeToString(
            sha256,
            Base64.NO_PADDING
                or Base64.NO_WRAP
                or Base64.URL_SAFE
        ).orEmpty()
    }

    companion object {
        private const val STATE_SIZE: Int = 32 // bytes
        private const val CODE_VERIFIER_SIZE: Int = 32 // bytes, encodes to 43 characters
    }
}
