/*
 * Decides whether the stored access token can be used and reports the outcome as a ValidateCase.
 * execute checks, in order, whether an earlier run flagged expiry, whether a token exists, whether
 * the JWK URL and key id are configured, and whether the token expires within ten minutes of the
 * given time, and only then fetches the key set and has jose4j verify the signature and claims.
 * sessionRepository.isValidateProcess is the shared state: every EXPIRE result sets it true, and
 * any later call that finds it true first waits two seconds. Failures inside the try map to
 * EXPIRE, SIGNATURE_INVALID, JWT_INVALID or EXCEPTION and are logged through AuthLog.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.internal.core.coroutines.CoroutineDispatcherProvider
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.utils.AuthUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jose4j.jwk.HttpsJwks
import org.jose4j.jwt.NumericDate
import org.jose4j.jwt.consumer.ErrorCodes
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver
import org.json.JSONObject
import timber.log.Timber

internal class ValidateJwtUseCaseImpl(
    private val sessionRepository: SessionRepository,
    private val configsModelRepository: ConfigsModelRepository,
    private val coroutineDispatcher: CoroutineDispatcherProvider,
    private val authPreferenceRepository: AuthPreferenceRepository
) : ValidateJwtUseCase {

    /**
     * currentTime is read as seconds since the epoch; a null value yields DATE_TIME, but only
     * after the token and config checks have passed.
     */
    override fun execute(currentTime: Long?): ValidateCase {
        if (sessionRepository.isValidateProcess) {

            // Wait on the IO dispatcher while another validation is in progress
            runBlocking {
                // runBlocking waits for this block, so the caller's thread stays blocked for the
                // full DELAYED_TIME even though the delay runs on the IO dispatcher.
                withContext(coroutineDispatcher.io()) {
                    Timber.w("(AuthModule) execute thread : ${Thread.currentThread().name}")
                    delay(DELAYED_TIME)
                }
            }
        }
        //Check access token null or empty
        if (sessionRepository.accessToken.isNullOrEmpty()) {
            return ValidateCase.ACCESS
        }

        //Check apiJwk and keyId is empty
        if (configsModelRepository.configs.apiJwkUrl.isEmpty() ||
            configsModelRepository.configs.kidAndroid.isEmpty()
        ) {
            return ValidateCase.CONFIGS
        }

        return try {
            val parsePayload: String
            val jsonObject: JSONObject?
            val tokenClientId: String?
            val tokenIssuer: String?
            val tokenExp: Long
            val tokenExpTime: NumericDate
            // Generate the most recent or offline time of date to NumericDate Value
            val nowDate: NumericDate
            if (currentTime != null) {
                // Payload from Token to NumericDate Object
                parsePayload = AuthUtils.getPayload(sessionRepository.accessToken)
                    ?: return ValidateCase.JSON_ENCODE
                // A malformed payload, or a missing iss or exp below, throws a JSON exception that
                // the generic catch turns into EXCEPTION.
                jsonObject = JSONObject(parsePayload)
                // The token must be issued for this client.
                tokenClientId = authPreferenceRepository.clientId
                tokenIssuer = jsonObject.getString("iss")
                tokenExp = jsonObject.getLong("exp")

                // Expiry is moved ten minutes earlier: exp 1_700_000_600 becomes 1_700_000_000, so
                // at currentTime 1_700_000_001 the token already counts as expired.
                var baseTime = tokenExp
                // subtract 10 minutes
                baseTime -= TimeUnit.MINUTES.toSeconds(BEFORE_EXPIRE_MINUTES)
                tokenExpTime = NumericDate.fromSeconds(baseTime)
                nowDate = NumericDate.fromSeconds(currentTime)

            } else {
                return ValidateCase.DATE_TIME
            }

            // Check Expire before generate key
            if (tokenExpTime.isBefore(nowDate)) {
                //Set boolean status true to validate process
                sessionRepository.isValidateProcess = true
                return ValidateCase.EXPIRE
            }

            // Reading jsonWebKeys fetches the key set over HTTPS, so a network failure ends up in
            // the generic catch as EXCEPTION.
            val httpsJwks = HttpsJwks(configsModelRepository.configs.apiJwkUrl)
            /** Generate webKey */
            val jwk = httpsJwks.jsonWebKeys.firstOrNull {
                // Matches when the key id contains the configured value anywhere, and the first
                // such key wins; with no match the result is WEB_KEY.
                it.keyId.contains(configsModelRepository.configs.kidAndroid)
            } ?: return ValidateCase.WEB_KEY

            /** Set the Time expire with allow clock skew */
            val jwtConsumer = JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(ALLOWED_CLOCKSKEW)
                .setRequireSubject()

                /** Validator ClientId match required */
                .setExpectedIssuer(tokenIssuer)
                .setExpectedAudience(tokenClientId)

                /** Verify the signature with the public key */
                .setVerificationKeyResolver(HttpsJwksVerificationKeyResolver(httpsJwks))
                .setVerificationKey(jwk.key)

                /** Relax the verification key validation */
                .setRelaxVerificationKeyValidation()
                .build()

            // Throws InvalidJwtException on a bad signature or claims; the expiry check here uses
            // jose4j's own clock plus the one-hour skew, not currentTime.
            jwtConsumer.processToClaims(sessionRepository.accessToken)
            ValidateCase.VALID
        } catch (e: InvalidJwtException) {
            val handlingExceptionMap = mapOf(
                "Key" to "ValidateJwtUseCase",
                "Value" to "(InvalidJwtException) " + e.localizedMessage
            )
            // Every JWT failure is recorded before being classified, so logging happens whatever
            // the error code.
            AuthLog.recordHandledException(Exception(e.localizedMessage), handlingExceptionMap)
            // If expire have error code
            if (e.hasErrorCode(ErrorCodes.EXPIRED)) {
                //Set boolean status true to validate process
                sessionRepository.isValidateProcess = true
                // EXPIRE sets the flag on this path too, so the next execute call also waits
                // before validating.
                ValidateCase.EXPIRE
            } else if (e.hasErrorCode(ErrorCodes.SIGNATURE_INVALID)) {
                ValidateCase.SIGNATURE_INVALID
            } else {
                ValidateCase.JWT_INVALID
            }
        } catch (e: Exception) {
            // Exception
            AuthLog.recordHandledException(
                Exception(e.localizedMessage), mapOf(
                    "Key" to "ValidateJwtUseCase",
                    "Value" to "(Exception) " + e.localizedMessage
                )
            )
            // Any other failure, such as JSON parsing or the key fetch, is logged and collapsed
            // into one case.
            ValidateCase.EXCEPTION
        }
    }

    companion object {
        /**
         * Seconds of tolerance jose4j allows around exp.
         */
        private const val ALLOWED_CLOCKSKEW = 60*60  // 3600 = 1 Hours
        private const val BEFORE_EXPIRE_MINUTES = 10L // 10 Mins
        /**
         * Milliseconds passed to delay.
         */
        private const val DELAYED_TIME = 2000L
    }
}
