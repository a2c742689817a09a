/*
 * Links an authentication logger's session and revoke event streams, and two analytics flows, to a
 * single-sign-on listener and to token callbacks. Session events and revokes come as flows from
 * logger, and each observer class collects one stream through a collector that calls
 * singleSignOnListener. Both collectors catch cancellation and pass it to a handler, so emit
 * returns normally. The remaining classes adapt listener interfaces to function types or to
 * SelfVerifyListener. logger and singleSignOnListener are shared mutable state read when each flow
 * starts or each event arrives.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.CancellationCallback2
import com.weldalia.trueidsdk.internal.CancellationHandler
import com.weldalia.trueidsdk.internal.DispatcherProvider
import com.weldalia.trueidsdk.internal.RepositoryProvider
import com.weldalia.trueidsdk.internal.startLaunch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import java.util.concurrent.CancellationException

@Suppress("LongMethod")
internal object AuthManager {

    /**
     * Reassignable, so each observer uses whichever instance is current when its runSuspend is
     * called.
     */
    var logger: IRequestManager = TrueAuthenticationHandler()
    /**
     * When null, the collectors still log each event but notify nobody.
     */
    var singleSignOnListener: SingleSignOnListener? = null
    /**
     * Built on first access, not when the object is loaded.
     */
    val dispatcherProvider: DispatcherProvider by lazy { RepositoryProvider.initDispatcherProvider() }

    private class ExecuteFlowBuilder {
        /**
         * flowOn moves only the upstream work onto the main dispatcher, and the empty catch drops
         * any upstream exception, so a failure ends the flow silently.
         */
        fun runSuspend(scope: CoroutineScope) =
            AuthModule.createAnalyticsSender().execute()
                .flowOn(dispatcherProvider.main)
                .catch { }
                .startLaunch(scope)
    }

    class ObserveSessionFlow {
        suspend fun runSuspend(scope: CoroutineScope) {
            // Suspends until the session flow completes; the scope argument plays no part in
            // collection.
            logger.sessionEvents().collect(SessionEventCollector(CancellationCallback2()))
        }
    }

    // Cancellation is handed to the handler instead of being rethrown
    class SessionEventCollector(
        private val handler: CancellationHandler,
    ) : FlowCollector<SessionEventArgs> {
        override suspend fun emit(value: SessionEventArgs) {
            try {
                // Only these two events reach the listener, both tagged with the LOGIN_TYPE_TRUE
                // name; any other event is ignored.
                when (value.event) {
                    TrueIDSessionService.SessionManagerEvent.SESSION_INACTIVE -> {
                        Timber.d("(AuthModule) SessionObserver - inactive")
                        singleSignOnListener?.onSessionEvent(
                            TDLoginType.LOGIN_TYPE_TRUE.name,
                            SingleSignOnListener.SSO_EVENT_INACTIVE
                        )
                    }
                    TrueIDSessionService.SessionManagerEvent.ARMORED_UPDATED -> {
                        Timber.d("(AuthModule) SessionObserver - updated")
                        singleSignOnListener?.onSessionEvent(
                            TDLoginType.LOGIN_TYPE_TRUE.name,
                            SingleSignOnListener.SSO_EVENT_UPDATED
                        )
                    }
                    else -> Unit
                }
            } catch (e: CancellationException) {
                // The cancellation goes to the handler instead of propagating to the collect call.
                handler.onCancelled(e)
            }
        }
    }

    class ObserveRevokeFlow {
        suspend fun runSuspend(scope: CoroutineScope) {
            logger.revokeEvents().collect(RevokeCollector(CancellationCallback2()))
        }
    }

    // Cancellation is handed to the handler instead of being rethrown
    class RevokeCollector(
        private val handler: CancellationHandler,
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            try {
                Timber.d("(AuthModule) interceptor-revoke")
                // The listener is read on every emission, so one set later still receives later
                // revokes.
                singleSignOnListener?.onRevoke()
            } catch (e: CancellationException) {
                handler.onCancelled(e)
            }
        }
    }

    private class LoginCodeFlowBuilder {
        /**
         * onEach runs checkBindingAsync for each item before catch, so its exceptions are also
         * swallowed.
         */
        fun runSuspend(scope: CoroutineScope) = AuthModule.createAnalyticsRepository().execute()
            .flowOn(dispatcherProvider.main)
            .onEach { checkBindingAsync() }
            .catch { }.startLaunch(scope)
    }

    /**
     * Lets a RefreshTokenListener be passed wherever a (String) -> Unit error callback is
     * expected.
     */
    internal class RefreshErrorCallback(private val listener: RefreshTokenListener) : (String) -> Unit {
        override fun invoke(msg: String) {
            listener.onError(msg)
        }
    }

    class RefreshSuccessCallback(private val listener: RefreshTokenListener) : (() -> Unit) {
        override fun invoke() {
            listener.onSuccess()
        }
    }

    internal class VerifyListenerAdapter(private val listener: AccessTokenListener) : SelfVerifyListener {
        override fun onVerifySuccess(accessToken: String) {
            listener.onSuccess(accessToken)
        }

        /**
         * The message may be null and is forwarded unchanged.
         */
        override fun onVerifyError(msg: String?) {
            listener.onError(msg)
        }
    }
}
