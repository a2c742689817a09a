/*
 * Connects SDK flows to listeners set by the caller. initialize runs the pending tasks first, then
 * starts three coroutines in one scope. Two of them collect the view model's SSO-complete and
 * revoke-complete flows and call the single sign-on listener on each emission. The third runs the
 * auth code flows and drops their errors. The binding callbacks and the listener wrappers pass
 * each result straight on to the listener they hold.
 */
package com.weldalia.authentication.presentation

import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.AuthUseCase
import com.weldalia.trueidsdk.internal.CancellationHandler
import com.weldalia.trueidsdk.internal.ComponentFactory
import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import com.weldalia.trueidsdk.internal.DispatcherProvider
import com.weldalia.trueidsdk.internal.FlowLauncher
import com.weldalia.trueidsdk.internal.ProfileUseCase
import com.weldalia.trueidsdk.internal.UseCaseFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

object AuthManager {

    /**
     * Lateinit, so reading it before it is assigned throws. Both observers read it, so it must be
     * set before initialize runs.
     */
    internal lateinit var authManagerViewModel: AuthManagerViewModel

    /**
     * Nullable: while unset, every binding callback does nothing because of the safe call.
     */
    private var bindingTrueMoneyListener: BindingTrueMoneyListener? = null
    private var singleSignOnListener: SingleSignOnListener? = null

    /**
     * Each factory is called once, on first access, and the result is reused after that.
     */
    private val dispatcherProvider: DispatcherProvider by lazy { ComponentFactory.provideDispatcherProvider() }
    private val authUseCase: AuthUseCase by lazy { UseCaseFactory.provideAuthUseCase() }
    private val profileUseCase: ProfileUseCase by lazy { UseCaseFactory.provideProfileUseCase() }

    /**
     * Takes Unit so it can be passed where a (Unit) -> Unit callback is expected.
     */
    private val onBindingSuccess: (Unit) -> Unit = {
        bindingTrueMoneyListener?.onBindingSuccess()
    }

    private val onBindingAlready: (Unit) -> Unit = {
        bindingTrueMoneyListener?.onBindingAlready()
    }

    /**
     * The message is passed on unchanged, including null.
     */
    private val onBindingError: (String?) -> Unit = {
        bindingTrueMoneyListener?.onBindingError(it)
    }

    // Listener that ignores the result of a self verification.
    private val emptySelfVerifyListener = object : SelfVerifyListener {
        override fun onVerifySuccess(accessToken: String) {}

        override fun onVerifyError(message: String?) {}
    }

    // Runs the pending tasks, then starts the observers side by side.
    internal suspend fun initialize() {
        // coroutineScope does not return until every child coroutine started in it has completed.
        coroutineScope<Unit> {
            // Runs before any observer starts, so the pending tasks never overlap the observers.
            executePendingTasks()
            FlowLauncher.launch(this) { observeSingleSignOnCompleted() }
            FlowLauncher.launch(this) { syncAuthCodes() }
            FlowLauncher.launch(this) { observeRevokeCompleted() }
        }
    }

    private suspend fun syncAuthCodes() {
        // The two scopes run in sequence: the repository flow starts only after everything
        // launched in this first scope has finished.
        coroutineScope {
            val authCodeAnalyticsUseCase = AuthModule.createAuthCodeAnalyticsUseCase()

            // flowOn moves the upstream work onto the provider's dispatcher. The empty catch ends
            // the flow quietly on any upstream error, so the error does not fail the enclosing
            // scope.
            FlowLauncher.launchIn(authCodeAnalyticsUseCase.execute()
                .flowOn(dispatcherProvider.dispatcher())
                .catch { }, this)
        }

        coroutineScope {
            val authCodeUseCase = AuthModule.createAuthCodeRepository()

            FlowLauncher.launchIn(authCodeUseCase.execute()
                .flowOn(dispatcherProvider.dispatcher())
                .catch { }, this)
        }
    }

    private suspend fun observeSingleSignOnCompleted() {
        coroutineScope {
            val cancellationHandler: CancellationHandler = DefaultCancellationHandler()
            // Each emission triggers onCompleted whatever value it carries.
            authManagerViewModel.getIsSsoComplete().collect {
                try {
                    singleSignOnListener?.onCompleted()
                } catch (e: CancellationException) {
                    cancellationHandler.onCancelled(e)
                }
            }
        }
    }

    private suspend fun observeRevokeCompleted() {
        coroutineScope {
            val cancellationHandler: CancellationHandler = DefaultCancellationHandler()
            // Same pattern as the SSO observer, but calls onRevoke on each revoke-complete
            // emission.
            authManagerViewModel.getIsRevokeCompleted().collect {
                try {
                    singleSignOnListener?.onRevoke()
                } catch (e: CancellationException) {
                    cancellationHandler.onCancelled(e)
                }
            }
        }
    }

    /**
     * Returns a new object that forwards each callback, with its argument unchanged, to the given
     * listener.
     */
    private fun wrapProfileListener(listener: ProfileListener): ProfileListener = object : ProfileListener {
        override fun onSuccess(model: ProfileModel) {
            listener.onSuccess(model)
        }

        override fun onError(message: String?) {
            listener.onError(message)
        }
    }

    private fun wrapProfileJsonListener(listener: ProfileJsonListener): ProfileJsonListener = object : ProfileJsonListener {
        override fun onSuccess(json: String) {
            listener.onSuccess(json)
        }

        override fun onError(message: String?) {
            listener.onError(message)
        }
    }

    private fun wrapLoginListener(listener: AuthActionListener): AuthActionListener = object : AuthActionListener {
        override fun onLoginSuccess() {
            listener.onLoginSuccess()
        }

        override fun onLoginError(message: String?) {
            listener.onLoginError(message)
        }

        override fun onLoginCancel() {
            listener.onLoginCancel()
        }
    }

    /**
     * Forwards exactly as wrapLoginListener does.
     */
    private fun wrapSsoLoginListener(listener: AuthActionListener): AuthActionListener = object : AuthActionListener {
        override fun onLoginSuccess() {
            listener.onLoginSuccess()
        }

        override fun onLoginError(message: String?) {
            listener.onLoginError(message)
        }

        override fun onLoginCancel() {
            listener.onLoginCancel()
        }
    }
}
