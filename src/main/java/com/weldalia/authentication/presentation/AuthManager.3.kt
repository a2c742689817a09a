/*
 * Exposes one process-wide entry point for login, logout, token, profile, QR, biometric and
 * wallet-binding calls, and hands each one to components that AuthModule builds lazily. A host
 * calls initial with an AppCompatActivity first. That call stores a weak context and starts
 * background collectors, which route session, notification and analytics flows to whichever
 * listeners are set when each event arrives. On the first call only, it also runs a one-time sync
 * of the stored session. addLifecycleOwner then ties the object to an activity's lifecycle, so
 * each resume triggers a self-verify, and most user calls check isLoggedIn first and report a
 * fixed message to their listener instead of proceeding.
 */
package com.weldalia.authentication.presentation

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.BiometricInfo
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.logging.AuthLogTree
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.social.SocialLoginService
import com.weldalia.trueidsdk.internal.AuthConfigManager
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.AuthSessionViewModel
import com.weldalia.trueidsdk.internal.AnalyticsEventRepository
import com.weldalia.trueidsdk.internal.BiometricKeyMigrator
import com.weldalia.trueidsdk.internal.BiometricTokenManager
import com.weldalia.trueidsdk.internal.ConfigStore
import com.weldalia.trueidsdk.internal.DispatcherProvider
import com.weldalia.trueidsdk.internal.EventsChannel
import com.weldalia.trueidsdk.internal.ScreensChannel
import com.weldalia.trueidsdk.internal.SdkFlags
import com.weldalia.trueidsdk.internal.TrackRefreshTokenChannel
import com.weldalia.trueidsdk.internal.UseCaseFactory
import com.weldalia.trueidsdk.internal.ViewModelFlows
import com.weldalia.trueidsdk.internal.launchSafely
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.withContext

/**
 * Manager Authentication Module to Consumer
 */

@SuppressLint("StaticFieldLeak")
object AuthManager : DefaultLifecycleObserver {
    /**
     * Lazy, so AuthModule builds the session component on first access rather than when the object
     * loads; most login, token, profile and QR calls below go through it.
     */
    @VisibleForTesting
    internal val authManagerViewModel :
            AuthSessionViewModel by lazy { AuthModule.createSessionUseCase() }
    /**
     * Holds environment, client, language, region, scope and session-gap settings; the
     * configuration setters below write straight through to it.
     */
    @VisibleForTesting
    internal val configurationViewModel :
            AuthConfigManager by lazy { AuthModule.createRegionGate() }
    @VisibleForTesting
    internal val biometricViewModel : BiometricTokenManager by lazy {
        AuthModule.createBiometricHelper()
    }
    @VisibleForTesting
    internal val userDataViewModel : BiometricKeyMigrator by lazy {
        AuthModule.createKeyMigrationRepository()
    }
    /**
     * Supplies the configured key that forceRefreshToken checks caller keys against.
     */
    private val sdkSettings : ConfigStore by lazy {
        AuthModule.createSdkSettings()
    }

    private val dispatcherProvider : DispatcherProvider by lazy {
        AuthModule.createDispatcherProvider()
    }

    /**
     * Weak, so a stored activity can still be garbage collected; getContext and getActivity then
     * return null, and the web view and QR screens are started with that null context.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Strong reference to the lifecycle of the last registered activity; onDestroy uses it to
     * unregister and then clears it.
     */
    private var lifecycleRef: Lifecycle? = null

    /**
     * The three listeners are read at the moment each event arrives, so a listener set after
     * initial still receives later events; each field keeps only the most recent listener set.
     */
    private var authAnalyticsListener: AuthAnalyticsListener? = null
    private var bindingTrueMoneyListener: BindingTrueMoneyListener? = null
    private var singleSignOnListener: SingleSignOnListener? = null

    /**
     * Passed to register and recovery and then reset to true there, so setting it false affects
     * only the next one of those calls.
     */
    @VisibleForTesting
    var isAutoLogin: Boolean = true
    /**
     * Set once the first initial completes; it gates the one-time sync and makes addLifecycleOwner
     * and removeLifecycleOwner do nothing before then.
     */
    private var initialized: Boolean = false

    private val preferenceStore : ScreensChannel by lazy {
        AuthModule.createDeepLinkLogger()
    }

    private val sessionStore : EventsChannel by lazy {
        AuthModule.createDeepLinkManager()
    }

    private val tokenStore : AnalyticsEventRepository by lazy {
        AuthModule.createLegacyRepository()
    }

    private val analyticsTracker : TrackRefreshTokenChannel by lazy {
        AuthModule.createOidcAuthProcessor()
    }

    private val logger : ViewModelFlows by lazy {
        AuthModule.createQrHelper()
    }

    /**
     * Launches six independent IO coroutines, each fanning one source out to the current
     * listeners; their jobs are not kept, so nothing here cancels them.
     */
    private fun startBackgroundJobs() {
        CoroutineScope(Dispatchers.IO).launchSafely {
            preferenceStore.getToken.collect { eventString ->
                val deferred = AsyncDeferred(eventString)
                // Splits an event string at its first colon: "login:page=home" gives name "login"
                // and prop "page=home". The first group needs at least one non-colon character, so
                // ":x" or a string with no colon does not match and takes the else branch.
                val re = Regex("^([^:]+):(.*)\$")
                val match = re.find(deferred.rawEvent())

                if (match != null) {
                    var name = match.groupValues[1]
                    var prop = match.groupValues[2]

                    name = if (name.isEmpty()) "action" else name
                    authAnalyticsListener?.shareEvent(this, name, prop)
                } else {
                    // Unmatched events are shared whole under the name "action", using the
                    // wrapper's value rather than its raw event string.
                    authAnalyticsListener?.shareEvent(deferred, "action", deferred.value)
                }
            }
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            // Maps session events to listener callbacks; an error code goes to both the binding
            // and sign-on listeners, each as "code message" text.
            sessionStore.getEvent.collect { event ->
                when (event) {
                    is AuthErrorCode -> {
                        bindingTrueMoneyListener?.onBindingError("${event.code} ${event.message}")
                        singleSignOnListener?.onLoginError(error = "${event.code} ${event.message}")
                        logger.e(message = "onError", code = event.code, msg = event.message.toString())
                    }
                    is AuthLoginSuccess -> {
                        // toJson is called at delivery time, so it reflects state when the event
                        // is handled, not when it was emitted.
                        singleSignOnListener?.onLoginSuccess(toJson(), event.response)
                        logger.v(this, "onLoginSuccess", event.response)
                    }
                    is AuthLogoutSuccess -> {
                        singleSignOnListener?.onLogoutSuccess(toJson())
                        logger.v(this, "onLogoutSuccess", response = toJson())
                    }
                    is AuthBindingSuccess -> {
                        bindingTrueMoneyListener?.onBindingSuccess(toJson())
                        logger.v(message = "onBindingSuccess", response = toJson())
                    }
                    is AuthAlreadySuccess -> {
                        singleSignOnListener?.onAlreadyLoggedIn(toJson(), event.response)
                        logger.v(this, "onAlreadyLoggedIn", event.response)
                    }
                    else -> {}
                }
            }
        }

        // This collector and the next both read the same transformed state and each keeps one
        // subtype, so notifications and error logs reach the sign-on listener by separate paths.
        CoroutineScope(Dispatchers.IO).launchSafely {
            tokenStore.transformedState
                .filterIsInstance<AnalyticsDataNormalizer.NOTIFICATION>()
                .collect { notification ->
                    singleSignOnListener?.onNotification(notification.message)
                }
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            tokenStore.transformedState
                .filterIsInstance<AnalyticsDataNormalizer.LOG_ERROR>()
                .collect { error ->
                    singleSignOnListener?.onLoginError(error = error.message)
                }
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            // Applies the same colon split as the token events above, here to refresh-token
            // tracking strings, with the same "action" fallback.
            analyticsTracker.getTokenRefresh.collect { eventString ->
                val deferred = AsyncDeferred(eventString)
                val re = Regex("^([^:]+):(.*)\$")
                val match = re.find(deferred.rawEvent())

                if (match != null) {
                    var name = match.groupValues[1]
                    var prop = match.groupValues[2]

                    name = if (name.isEmpty()) "action" else name

                    authAnalyticsListener?.shareEvent(this, name, prop)
                } else {
                    authAnalyticsListener?.shareEvent(deferred, "action", deferred.value)
                }
            }
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            // Events from this flow are forwarded unparsed under the fixed name "action".
            logger.eventFlow.collect { event ->
                authAnalyticsListener?.shareEvent(this, "action", event)
            }
        }
    }

    /**
     * Initial AuthManager
     */
    fun initial(context: Context): AuthManager {
        // Throws IllegalArgumentException for any other kind of context, before any state is
        // changed.
        require(context is AppCompatActivity)

        lifecycleRef = context.lifecycle
        contextRef = WeakReference(context)
        // Runs on every call, before the initialized check, so each repeated initial launches
        // another set of the six collectors alongside the earlier ones.
        startBackgroundJobs() // Always registered

        // Repeat calls still replace the stored context and lifecycle above, but they skip the
        // sync.
        if (initialized) return this // dont initial again
        startAutoSync()

        initialized = true
        return this
    }

    /**
     * Runs on the provider's main dispatcher in this order: clear expired tokens, run pending
     * tasks, refresh, restore the session, check wallet binding. Clearing comes first, so the
     * later steps see the pruned state.
     */
    private fun startAutoSync() {
        CoroutineScope(dispatcherProvider.getMain()).launchSafely {
            // Only a failure here is reported, as a logout error tagged with the local error code;
            // the steps after it still run.
            try {
                clearSessionAsync()
            } catch (e: Exception) {
                singleSignOnListener?.onLogoutError("(${AuthErrorCode.ERROR_LOCAL}) ${e.message}")
                logger.e(message = "onLogoutError", code = AuthErrorCode.ERROR_LOCAL, msg = e.message ?: "")
            }

            // Not wrapped in try, so an exception here ends the remaining three steps.
            executePendingTasks()

            // Each of these steps catches and drops its own exception, so one failure does not
            // skip the next step.
            try {
                syncProfileAsync()
            } catch (e: Exception) {
            }

            try {
                restoreSessionAsync()
            } catch (e: Exception) {
            }

            try {
                checkBindingAsync()
            } catch (e: Exception) {
            }
        }
    }

    private fun executePendingTasks() {
        UseCaseFactory.providePendingTaskUseCase().execute()
    }
    private suspend fun restoreSessionAsync() = withContext(dispatcherProvider.getMain()) {
        authManagerViewModel.restoreSession()
    }

    private suspend fun checkBindingAsync() = withContext(dispatcherProvider.getMain()) {
        authManagerViewModel.checkAndBindTrueMoney()
    }

    /**
     * Suspends until the refresh flow completes, so the restore step after it starts only once
     * refreshing has finished.
     */
    private suspend fun syncProfileAsync() = withContext(dispatcherProvider.getMain()) {
        // failures of the refresh flow are ignored
        authManagerViewModel.refreshExpiredToken().catch { }.collect()
    }

    private suspend fun clearSessionAsync() = withContext(dispatcherProvider.getMain()) {
        // The gap comes from the configuration component, so changing it there changes what this
        // step clears.
        authManagerViewModel.clearExpiredToken(expiredGap = configurationViewModel.getSessionGap())
    }

    @VisibleForTesting
    fun getContext(): Context? {
        return contextRef?.get()
    }

    @VisibleForTesting
    fun getActivity(): FragmentActivity? {
        // Null when the context was released or is not a FragmentActivity; the biometric calls
        // below receive that null as it is.
        return contextRef?.get()?.let { it as? FragmentActivity }
    }

    /**
     * Auto check login status
     */
    fun addLifecycleOwner(context: Context) {
        // Ignored, with no callback, before initial and for contexts that are not an
        // AppCompatActivity.
        if (!initialized || context !is AppCompatActivity) return

        contextRef = WeakReference(context)
        lifecycleRef = context.lifecycle
        // Registers this object, so onResume and onDestroy below run for that activity.
        context.lifecycle.addObserver(this)

        // Binds the session events to this owner and launches two more IO collectors on every
        // call.
        observeViewModels(context)
    }

    /**
     * Only unregisters the observer; the stored context and lifecycle stay until onDestroy or the
     * next registration.
     */
    fun removeLifecycleOwner(context: Context) {
        if (!initialized) return

        (context as? LifecycleOwner)?.let {
            it.lifecycle.removeObserver(this)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // Each resume runs selfVerify; when logged out, the listener only has its error method
        // called with the login message.
        selfVerify(EmptySelfVerifyListener())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Unregisters from the last stored lifecycle, which belongs to the most recently added
        // activity and not necessarily to owner.
        lifecycleRef?.removeObserver(this)
        lifecycleRef = null
        contextRef = null
    }

    /**
     * AuthManager Configuration
     */
    fun setEnvironment(authEnvironment: AuthEnvironment) {
        // The configuration setters and getters here pass straight through to the configuration
        // component, with no checks or defaults applied.
        configurationViewModel.setEnvironment(authEnvironment)
    }

    fun getEnvironment(): AuthEnvironment {
        return configurationViewModel.getEnvironment()
    }

    fun setClientId(clientId: String) {
        configurationViewModel.setClientId(clientId)
    }

    fun getClientId(): String {
        return configurationViewModel.getClientId()
    }

    fun setLanguage(language: String) {
        configurationViewModel.setLanguage(language)
    }

    fun getLanguage(): String {
        return configurationViewModel.getLanguage()
    }

    fun setFlow(flow: String) {
        configurationViewModel.setFlow(flow)
    }

    fun getFlow(): String {
        return configurationViewModel.getFlow()
    }

    fun setCountry(country: String) {
        configurationViewModel.setCountry(country)
    }

    fun getCountry(): String {
        return configurationViewModel.getCountry()
    }

    /**
     * Single Sign On - Listener
     */
    fun setOnSingleSignOnListener(singleSignOnListener: SingleSignOnListener) {
        this.singleSignOnListener = singleSignOnListener
    }

    private fun observeViewModels(owner: LifecycleOwner) {
        // These are registered against owner again each time addLifecycleOwner runs.
        authManagerViewModel.getTokenRefreshSuccessEvent().observe(owner, EventObserver(BindingSuccessHandler))
        authManagerViewModel.getAlreadyLoggedInEvent().observe(owner, EventObserver(BindingAlreadyHandler))
        authManagerViewModel.getErrorEvent().observe(owner, EventObserver(BindingErrorHandler))

        CoroutineScope(Dispatchers.IO).launchSafely {
            sessionStore.sessionFlow1.notifyUser(BindingSessionHandler)
        }
        CoroutineScope(Dispatchers.IO).launchSafely {
            sessionStore.sessionFlow2.notifyUser(BindingRevokeHandler)
        }
    }

    /**
     * Advanced Login/Logout Module
     */

    fun setOnAuthAnalyticsListener(authAnalyticsListener: AuthAnalyticsListener) {
        this.authAnalyticsListener = authAnalyticsListener
    }

    @JvmOverloads
    fun login(authActionListener: AuthActionListener, socialLoginService: SocialLoginService? = null) {
        // Starts the web view with whatever getContext returns, possibly null, and wraps the
        // listener before passing it on.
        AuthWebViewActivity.start(
            getContext(),
            OpenFunction.LOGIN,
            AuthActionForwardingListener(authActionListener),
            socialLoginService
        )
    }

    fun register(authActionListener: AuthActionListener) {
        AuthWebViewActivity.start(
            getContext(),
            OpenFunction.REGISTER,
            AuthActionRelay(authActionListener),
            null,
            isAutoLogin
        )
        // The reset runs after start returns, so the web view still receives the value that was
        // set beforehand.
        isAutoLogin = true // reset isAutoLogin after used
    }

    fun recovery(authActionListener: AuthActionListener) {
        AuthWebViewActivity.start(
            getContext(),
            OpenFunction.FORGOT_PASSWORD,
            AuthActionForwarder(authActionListener),
            null,
            isAutoLogin
        )
        isAutoLogin = true // reset isAutoLogin after used
    }

    fun openAuthWebView(openFunction: OpenFunction, authActionListener: AuthActionListener) {
        AuthWebViewActivity.start(
            getContext(),
            openFunction,
            AuthActionDelegatingListener(authActionListener)
        )
    }

    fun openMappingWebView(identificationListener: IdentificationListener) {
        // Checked here so the mapping listener gets its own failure call; selfVerify then checks
        // login again before proceeding.
        if (!isLoggedIn()) {
            identificationListener.onMappingFailed("Please login before using function.")
            return
        }

        selfVerify(SelfVerifyMappingListener(identificationListener))
    }

    fun isLoggedIn() : Boolean = authManagerViewModel.hasAccessToken()

    fun logout(logoutListener : LogoutListener? = null) {
        // When logged out, this returns without calling logoutListener.
        if (!isLoggedIn()) return

        authManagerViewModel.logoutWithCallback(logoutListener)
    }

    fun closeAuth() {
        AuthWebViewActivity.close()
    }

    fun getAccessToken() : String? {
        // Returns null when logged out instead of asking the session component; getRefreshToken
        // follows the same rule.
        if (!isLoggedIn()) return null

        return authManagerViewModel.getAccessToken()
    }

    fun getRefreshToken() : String? {
        if (!isLoggedIn()) return null

        return authManagerViewModel.getRefreshToken()
    }

    fun selfVerify(listener: SelfVerifyListener) {
        if (!isLoggedIn()) {
            listener.onVerifyError("Please login before using function.")
            return
        }

        authManagerViewModel.selfVerify(SelfVerifyForwarder(listener))
    }

    @Deprecated("Use selfVerify instead")
    fun getAccessToken(accessTokenListener: AccessTokenListener) {
        if (!isLoggedIn()) {
            accessTokenListener.onError("Please login before using function.")
            return
        }

        authManagerViewModel.selfVerify(VerifyListenerAdapter(accessTokenListener))
    }

    fun getProfile(profileListener: ProfileListener) {
        if (!isLoggedIn()) {
            profileListener.onError("Please login before using function.")
            return
        }

        authManagerViewModel.fetchProfile(ProfileForwardingListener(profileListener))
    }

    fun getProfileJson(listener: ProfileJsonListener) {
        // Unlike getProfile, this makes no login check, so the logged-out case is left to the
        // session component.
        authManagerViewModel.fetchProfileJson(ProfileJsonForwardingListener(listener))
    }

    fun getProfileCache() : ProfileModel? {
        // Returns the stored model directly, without a login check.
        return authManagerViewModel.getProfileModel()
    }

    fun getExpireIn() : Int {
        return authManagerViewModel.getTokenExpiresIn()
    }

    /**
     * Refreshes the tokens when the given key contains the configured secret key.
     */
    fun forceRefreshToken(key: String, refreshTokenListener: RefreshTokenListener) {
        if (!isLoggedIn()) {
            refreshTokenListener.onError("Please login before using function.")
            return
        }

        // This is a substring test: with a configured key of "abc", "xabcy" passes and "ab" fails
        // with the 1403006 message.
        if (!key.contains(sdkSettings.getConfigs2().getKeySC())) {
            refreshTokenListener.onError("(1403006) Invalid secret key.")
            return
        }

        // Success and error are delivered through two separate wrappers of the same listener.
        authManagerViewModel.executeRefreshToken(
            RefreshSuccessCallback(refreshTokenListener),
            RefreshErrorCallback(refreshTokenListener),
            true
        )
    }

    /**
     * Send data - QR Code
     */

    fun loginByQrCode(qrCodeLoginListener: QrCodeLoginListener) {
        if (!isLoggedIn()) {
            qrCodeLoginListener.onError("Please login before using function.")
            return
        }

        // Only the login check happens here; the QR screen receives the listener directly.
        QrLoginActivity.start(getContext(), qrCodeLoginListener)
    }

    fun sendQrData(jsonData: String, qrCodeLoginListener: QrCodeLoginListener?) {
        if (!isLoggedIn()) {
            qrCodeLoginListener?.onError("Please login before using function.")
            return
        }

        // The listener may be null here, which is why the error path above uses a safe call.
        authManagerViewModel.loginWithQrCode(jsonData, QrCodeLoginForwarder(qrCodeLoginListener))
    }

    /**
     * Binding TrueMoney
     */
    fun bindingTrueMoney(bindingTrueMoneyListener: BindingTrueMoneyListener) {
        // The listener is stored before the login check, so it also receives later binding success
        // and error events from the background collector. The binding outcome is not returned by
        // this call; it arrives through that collector after the access-token refresh below.
        this.bindingTrueMoneyListener = bindingTrueMoneyListener

        if (!isLoggedIn()) {
            bindingTrueMoneyListener.onBindingError("Please login before using function.")
            return
        }

        // binding tmn
        authManagerViewModel.refreshAccessToken()
    }

    fun setLocation(location: String) {
        configurationViewModel.setLocation(location)
    }

    fun setAuthLogTree(tree: AuthLogTree) {
        // Installs the tree on the shared error reporter, so it applies to all logging that goes
        // through that reporter.
        AuthErrorReporter.setLogTree(tree)
    }

    fun setLoginUrl(url: String) {
        // The URL is stored as the configuration's region value.
        configurationViewModel.setRegion(url)
    }

    fun setDebugging(debugging: Boolean) {
        SdkFlags.instance.setEnabled(debugging)
    }

    fun setScope(scopeList: List<String>) {
        configurationViewModel.setScopes(scopeList)
    }

    fun setClientSecret(clientSecret: String) {
        configurationViewModel.setClientSecret(clientSecret)
    }

    fun setPartnerCode(partnerCode: String?) {
        // Stored as the auth scope and read back from there by getPartnerCode.
        configurationViewModel.setAuthScope(partnerCode)
    }

    fun getPartnerCode() : String? {
        return configurationViewModel.getAuthScope()
    }

    /**
     * biometric module helpers
     */
    fun checkBioInfo() : BiometricInfo {
        // Passes the result of getActivity, which may be null.
        return biometricViewModel.getBiometricInfo(getActivity())
    }

    fun setBiometricEnabled(enabled: Boolean, listener: BiometricAuthenticationListener) {
        biometricViewModel.authenticateOrRevoke(getActivity(), enabled, BiometricAuthForwarder(listener))
    }

    fun isBiometricEnabled() : Boolean {
        return biometricViewModel.hasBiometricToken()
    }

    fun clearEasyLogin() {
        // Clearing easy login consists only of this key migration call.
        userDataViewModel.migrateBiometricKey()
    }
}
