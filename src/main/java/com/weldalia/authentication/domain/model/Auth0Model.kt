/*
 * Mutable holder for PKCE verifier, state and challenge; the challenge method defaults to S256.
 */
package com.weldalia.authentication.domain.model

data class Auth0Model(
    var codeVerifier: String = "",
    var state: String = "",
    var codeChallenge: String = "",
    val codeMethod: String = "S256"
)
