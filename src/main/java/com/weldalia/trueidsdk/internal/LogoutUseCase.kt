/*
 * Responds to loading changes during logout. On true, it first runs the silent-login account
 * deletion. On every call, true or false, it registers an update callback on the session
 * repository that sets the Logout flag and resets the authenticator flows.
 */
package com.weldalia.trueidsdk.internal

internal class LogoutUseCase(
    private val sessionRepository: SessionRepository,
    private val broadcastAnalyticEventUseCase: FlagSetter,
    private val broadcastAuthenticatorRepository: ViewModelFlows,
    private val deleteSilentLoginAccountUseCase: VoidCallback
) : LoadingNotifier {
    override fun setLoading(loading: Boolean) {
        if (loading) {
            deleteSilentLoginAccountUseCase.invoke()
        }
        sessionRepository.setOnUpdated {
            broadcastAnalyticEventUseCase.setFlag(
                "Logout",
                true
            )

            broadcastAuthenticatorRepository.reset()
        }
    }
}
