/*
 * Produces one access token per collection: under a lock it checks the stored JWT against the
 * current local time. A valid token is emitted as the value from sessionRepository.getName(), and
 * an expired one is refreshed through the loader. A bad signature fires the revoke notifier and
 * then fails, and any other result also fails. Refresh failures are classified by the
 * TokenRefresher, so callers see only REFRESH_TOKEN_REVOKED or REFRESH_TOKEN_FAILED.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.domain.usecase.ValidateCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AccessTokenProvider(
    private val sessionRepository: SessionRepository,
    private val currentLocalTimeUseCase: LongProvider,
    private val validateJwtUseCase: JwtValidatorContract,
    private val refreshAccessTokenUseCase: FlowLoader,
    private val revokeUserSessionUseCase: LoadingNotifier,
    private val checkRefreshTokenErrorUseCase: TokenRefresher
) : StateFlowProvider {

    private val mutex = Mutex()

    override fun invoke(): Flow<String> {
        return flow {
            // flatMapConcat collects the chosen inner flow inside this emit, so the lock stays
            // held until that branch finishes; a second caller validates only after a running
            // refresh completes.
            mutex.withLock {
                emit(validateJwtUseCase.fetchLong(currentLocalTimeUseCase.execute()))
            }
        }
            .flatMapConcat { validateResult ->
                when (validateResult) {
                    // A VALID result with no stored value still fails, using the ACCESS case's
                    // message.
                    ValidateCase.VALID -> flow {
                        emit(
                            sessionRepository.getName()
                                ?: error(ValidateCase.ACCESS.message.toString())
                        )
                    }
                    ValidateCase.EXPIRE -> refreshedTokenFlow()
                    ValidateCase.SIGNATURE_INVALID -> flow {
                        revokeUserSessionUseCase.setLoading(false)
                        error(validateResult.message.toString())
                    }
                    else -> flow { error(validateResult.message.toString()) }
                }
            }
    }

    private fun refreshedTokenFlow(): Flow<String> {
        // A missing email becomes an empty string and is still passed to the loader.
        val email = sessionRepository.getEmail().orEmpty()
        val result = refreshAccessTokenUseCase.loadFlow(
            email, false
        ).map { accessToken ->
            accessToken.accessToken ?: error(ValidateCase.ACCESS.message.toString())
        }.catch { throwable ->
            val refreshTokenError =
                checkRefreshTokenErrorUseCase.refreshAccessToken(throwable.message.orEmpty())

            // This also receives the error raised in map when the response has no token, and
            // classifies that message the same way as a server error.
            if (refreshTokenError is RefreshTokenError.Revoked
                || refreshTokenError is RefreshTokenError.AccountRemoved
            ) {
                error("REFRESH_TOKEN_REVOKED")
            } else {
                error("REFRESH_TOKEN_FAILED")
            }
        }

        return result
    }
}
