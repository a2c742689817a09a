/*
 * Supplies an auth token as a flow: it checks the refresh token, then either rebuilds the token
 * held in sessionRepository when validateJwtUseCase reports VALID, or exchanges the refresh token
 * through exchangeTokenRepository. A successful exchange is saved and reported through the event
 * and analytic notifiers. Any failure is classified by checkRefreshTokenErrorUseCase, reported,
 * and rethrown as IllegalStateException. sessionRepository.setOptIn is set true when an exchange
 * starts and false when it ends either way, and one mutex serializes collections.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ExchangeAuthorizationResponse
import com.weldalia.authentication.domain.model.AuthTokenModel
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.usecase.ValidateCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Manages refresh token logic: serializes refresh requests with a mutex, returns the
 * stored token while the current one is still valid, and otherwise exchanges the
 * refresh token, broadcasting analytic and refresh events for the outcome.
 */
internal class RefreshTokenManager(
    private val exchangeTokenRepository: FlowRepositoryQuery,
    private val sessionRepository: ProfileStore,
    private val currentLocalTimeUseCase: LongProvider,
    private val validateJwtUseCase: JwtValidatorContract,
    private val checkRefreshTokenErrorUseCase: TokenRefresher,
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val broadcastRefreshTokenEventUseCase: ErrorNotifier,
    private val saveProfileUseCase: ProgressNotifier,
    private val revokeUserSessionUseCase: LoadingNotifier
) : FlowLoader {
    /**
     * Not reentrant, and shared by every collection of loadFlow on this instance, so a second
     * collector suspends until the first one's exchange or cache read finishes.
     */
    private val mutex = Mutex()

    override fun loadFlow(refreshToken: String, forceRefresh: Boolean): Flow<AuthTokenModel> = flow {
        // Because flatMapConcat collects the inner flow inside emit, the lock stays held until
        // refreshAndStore or getCachedTokenFlow completes, not just during the check.
        mutex.withLock {
            // An empty token fails the flow with IllegalStateException before any validation,
            // network call or event.
            check(refreshToken.isNotEmpty()) {
                "(4053) Missing refresh_token parameter."
            }
            emit(refreshToken)
        }
    }.flatMapConcat { safeToken ->
        when {
            // A true forceRefresh skips the JWT check, so it always exchanges even while the
            // stored token is still valid.
            forceRefresh -> refreshAndStore(safeToken)
            // The check is given the current local time; any result other than VALID falls through
            // to the exchange branch.
            validateJwtUseCase.fetchLong(currentLocalTimeUseCase.execute()) == ValidateCase.VALID ->
                getCachedTokenFlow()
            else -> refreshAndStore(safeToken)
        }
    }

    /**
     * Cold: nothing is sent until the flow is collected, onStart runs before the query's first
     * emission, and a missing expiresIn becomes 0.
     */
    private fun refreshAndStore(refreshToken: String): Flow<AuthTokenModel> =
        exchangeTokenRepository
            .queryByKey(refreshToken)
            .onStart {
                broadcastRefreshTokenEventUseCase.notifyError(
                    "refresh_token_attempt", null, null
                )
                sessionRepository.setOptIn(true)
            }
            .map { res ->
                res as ExchangeAuthorizationResponse
                AuthTokenModel(
                    accessToken = res.accessToken, refreshToken = res.refreshToken,
                    expiresIn = res.expiresIn ?: 0
                )
            }
            .onEach { newToken ->
                saveProfileUseCase.notifyProgress(
                    newToken.accessToken, newToken.refreshToken,
                    newToken.expiresIn
                )
                broadcastAnalyticEventUseCase.setFlag("Refresh_Token", true)
                broadcastRefreshTokenEventUseCase.notifyError(
                    "refresh_token_success", null, null
                )
                // Reset only after the token is saved and success is reported; failures reset it
                // in handleRefreshError instead.
                sessionRepository.setOptIn(false)
            }
            .catch { e ->
                broadcastAnalyticEventUseCase.setFlag("Refresh_Token", false)
                // handleRefreshError always throws, so this catch never swallows the failure; it
                // also receives exceptions from map and onEach, such as a failing notifyProgress,
                // which then report Refresh_Token as false.
                handleRefreshError(e)
            }

    /**
     * Built from the stored name, email and age, in the positions the exchange fills with
     * accessToken, refreshToken and expiresIn; no network call is made.
     */
    private fun getCachedTokenFlow(): Flow<AuthTokenModel> =
        flowOf(
            AuthTokenModel(
                accessToken = sessionRepository.name, refreshToken = sessionRepository.email,
                expiresIn = sessionRepository.age
            )
        )

    private fun handleRefreshError(e: Throwable) {
        // The message, or this fallback when it is null, is both classified and reused as the text
        // of the thrown exception.
        val message = e.message ?: "refresh token unexpected error"
        val error = checkRefreshTokenErrorUseCase.refreshAccessToken(message)
        when (error) {
            is RefreshTokenError.AccountRemoved -> {
                // AccountRemoved passes true here while Revoked passes false; apart from that,
                // the two branches report the same revoke event.
                revokeUserSessionUseCase.setLoading(true)
                broadcastRefreshTokenEventUseCase.notifyError(
                    "refresh_token_revoke",
                    error.errorCode, error.errorMessage
                )
                sessionRepository.setOptIn(false)
                throw IllegalStateException(message)
            }

            is RefreshTokenError.Revoked -> {
                revokeUserSessionUseCase.setLoading(false)
                broadcastRefreshTokenEventUseCase.notifyError(
                    "refresh_token_revoke",
                    error.errorCode, error.errorMessage
                )
                sessionRepository.setOptIn(false)
                throw IllegalStateException(message)
            }

            else -> {
                // Any other classified error is reported as a failure rather than a revoke, and
                // revokeUserSessionUseCase is not called.
                broadcastRefreshTokenEventUseCase.notifyError(
                    "refresh_token_fail",
                    error.errorCode, error.errorMessage
                )
                sessionRepository.setOptIn(false)
                throw IllegalStateException(message)
            }
        }
    }
}
