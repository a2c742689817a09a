/*
 * Produces a new PKCE set on every execute call: a random code verifier, a random state value, and
 * a code challenge derived from the verifier by SHA-256. All three use URL-safe Base64 with no
 * padding and no line breaks, so they can be put into a URL query unchanged.
 */
package com.weldalia.trueidsdk.internal

import android.util.Base64
import com.weldalia.authentication.domain.model.Auth0Model
import java.security.MessageDigest
import java.security.SecureRandom

internal class PkceGenerator : AuthModelProvider {
    override fun execute(): Auth0Model? {
        // The verifier is made first because the challenge must be computed from this exact
        // string.
        val codeVerifier = generateCodeVerifier()
        return Auth0Model().apply {
            this.codeVerifier = codeVerifier
            this.state = generateState()
            this.codeChallenge = generateCodeChallenge(codeVerifier)
        }
    }

    private fun generateState(): String {
        val state = ByteArray(STATE_SIZE)
        SecureRandom().nextBytes(state)
        return Base64.encodeToString(state, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).orEmpty()
    }

    private fun generateCodeVerifier(): String {
        val secureRandom = SecureRandom()
        val codeVerifier = ByteArray(CODE_VERIFIER_SIZE)
        secureRandom.nextBytes(codeVerifier)
        // 32 random bytes encode to 43 characters, since 32 × 4 / 3 rounds up to 43 once padding
        // is dropped. The 16 state bytes likewise give 22 characters.
        return Base64.encodeToString(codeVerifier, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).orEmpty()
    }

    private fun generateCodeChallenge(codeVerifier: String): String {
        // The verifier holds only URL-safe Base64 characters, so its ASCII bytes match the encoded
        // text exactly. The 32-byte digest also encodes to 43 characters.
        val bytes = codeVerifier.toByteArray(Charsets.US_ASCII)
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        val digest = messageDigest.digest()
        return Base64.encodeToString(
            digest,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        ).orEmpty()
    }

    private companion object {
        private const val CODE_VERIFIER_SIZE = 32
        private const val STATE_SIZE = 16
    }
}
