/*
 * Decides whether the stored session token is usable and returns a ValidateCase naming the
 * outcome. fetchLong checks for a token, the JWK URL and Android key id configs, a current time
 * and a decodable payload, applies a local expiry check, then calls validateJwtRemote. That method
 * verifies against a key set fetched through the authorization repository. If that throws, it
 * retries with keys loaded from the same URL over HTTPS. Both key sources are cached in fields
 * after first use, so later calls on the same instance reuse them.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.usecase.ValidateCase
import java.util.concurrent.TimeUnit
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwk.JsonWebKeySet
import org.jose4j.jwt.NumericDate
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.jose4j.keys.resolvers.JwksVerificationKeyResolver
import org.json.JSONObject

internal class JwtValidator(
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val authPreferenceRepository: AuthPreferenceRepository
) : JwtValidatorContract {

    companion object {
        private const val JWT_EXPIRED = 1
        private const val JWT_INVALID = 9
        private const val TOTAL_FETCH_TIME_IN_SECONDS = 3600 // 1 hour
        private const val TIME_TOLERANCE_IN_MINUTES = 10L
    }

    /**
     * Created on the first fallback verification and kept for the life of this instance, so a
     * later change to apiJwkUrl is not picked up by it.
     */
    private var httpsJwks: HttpsJwks? = null
    /**
     * Filled by the first successful fetch in fetchJwksAndVerify; if that fetch throws, it stays
     * null and the next call fetches again.
     */
    private var jwkSet: JsonWebKeySet? = null

    override suspend fun fetchLong(currentTimeInSeconds: Long?): ValidateCase {
        val tokenString = sessionRepository.getName()

        if (tokenString.isNullOrEmpty()) {
            return ValidateCase.ACCESS
        }

        if (
            configsModelRepository.getConfigs().apiJwkUrl.isEmpty() ||
            configsModelRepository.getConfigs().kidAndroid.isEmpty()
        ) {
            return ValidateCase.CONFIGS
        }

        // The remaining checks run in order: a null time gives DATE_TIME, then a payload that
        // AuthUtils cannot decode gives JSON_ENCODE.
        return currentTimeInSeconds?.let {
            AuthUtils.getPayload(tokenString)?.let { payload ->
                val jsonObject = JSONObject(payload)
                // The token must be issued for this client.
                val aud = authPreferenceRepository.clientId
                val iss = jsonObject.getString("iss")
                // The token counts as expired ten minutes before its exp claim: with exp 10000 the
                // cutoff is 9400, so a current time of 9500 yields EXPIRE.
                val expiredTime =
                    jsonObject.getLong("exp") - TimeUnit.MINUTES.toSeconds(TIME_TOLERANCE_IN_MINUTES)
                val isExpired = NumericDate.fromSeconds(expiredTime)
                    .isBefore(NumericDate.fromSeconds(currentTimeInSeconds))

                if (isExpired) {
                    sessionRepository.setOptIn(true)
                    return ValidateCase.EXPIRE
                } else {
                    return validateJwtRemote(tokenString, iss!!, aud)
                }
            } ?: return ValidateCase.JSON_ENCODE
        } ?: return ValidateCase.DATE_TIME
    }

    /**
     * Any exception from the first attempt, whether a failed key fetch or a rejected token, is
     * logged and triggers a second full verification; only the outcome of that second attempt is
     * mapped to a ValidateCase.
     */
    private suspend fun validateJwtRemote(tokenString: String, iss: String, aud: String): ValidateCase {
        return try {
            fetchJwksAndVerify(tokenString, iss, aud)
            ValidateCase.VALID
        } catch (e: Exception) {
            return try {
                AuthErrorReporter.recordException(
                    Exception(e.localizedMessage),
                    mapOf(
                        "Key" to "ValidateJwtUseCase",
                        "Value" to "(RemoteVerificationFailed): ${e.localizedMessage}"
                    )
                )
                verifyJwt(tokenString, iss, aud)
                ValidateCase.VALID
            } catch (e: InvalidJwtException) {
                AuthErrorReporter.recordException(
                    Exception(e.localizedMessage),
                    mapOf(
                        "Key" to "ValidateJwtUseCase",
                        "Value" to "(InvalidJwtException) ${e.localizedMessage}"
                    )
                )
                // Error code 1 maps to EXPIRE and 9 to SIGNATURE_INVALID; any other rejection
                // becomes JWT_INVALID, while failures that are not InvalidJwtException fall to
                // EXCEPTION.
                when {
                    e.hasErrorCode(JWT_EXPIRED) -> {
                        sessionRepository.setOptIn(true)
                        ValidateCase.EXPIRE
                    }
                    e.hasErrorCode(JWT_INVALID) -> {
                        ValidateCase.SIGNATURE_INVALID
                    }
                    else -> {
                        ValidateCase.JWT_INVALID
                    }
                }
            } catch (ex: Exception) {
                AuthErrorReporter.recordException(
                    Exception(ex.localizedMessage),
                    mapOf(
                        "Key" to "ValidateJwtUseCase",
                        "Value" to "(Exception) ${ex.localizedMessage}"
                    )
                )
                ValidateCase.EXCEPTION
            }
        }
    }

    private fun verifyJwt(tokenString: String, iss: String, aud: String) {
        if (httpsJwks == null) {
            httpsJwks = HttpsJwks(configsModelRepository.getConfigs().apiJwkUrl)
        }

        // Both verifiers require exp and sub, an issuer equal to the passed iss and an audience
        // equal to the client id, and accept up to 3600 seconds of clock skew.
        val jwtConsumer = JwtConsumerBuilder()
            .setRequireExpirationTime()
            .setAllowedClockSkewInSeconds(TOTAL_FETCH_TIME_IN_SECONDS)
            .setRequireSubject()
            .setExpectedIssuer(iss)
            .setExpectedAudience(aud)
            .setVerificationKeyResolver(HttpsJwksVerificationKeyResolver(httpsJwks))
            .setRelaxVerificationKeyValidation()
            .build()

        // The returned claims are discarded; only whether this call throws matters to
        // validateJwtRemote.
        jwtConsumer.processToClaims(tokenString)
    }

    private suspend fun fetchJwksAndVerify(tokenString: String, iss: String, aud: String) {
        if (jwkSet == null) {
            jwkSet = JsonWebKeySet(configAuthorizationRepository.fetchSuspending(
                jwkUrl = configsModelRepository.getConfigs().apiJwkUrl
            ))
        }

        val jwtConsumer = JwtConsumerBuilder()
            .setRequireExpirationTime()
            .setAllowedClockSkewInSeconds(TOTAL_FETCH_TIME_IN_SECONDS)
            .setRequireSubject()
            .setExpectedIssuer(iss)
            .setExpectedAudience(aud)
            .setVerificationKeyResolver(JwksVerificationKeyResolver(jwkSet?.jsonWebKeys))
            .setRelaxVerificationKeyValidation()
            .build()

        jwtConsumer.processToClaims(tokenString)
    }
}
