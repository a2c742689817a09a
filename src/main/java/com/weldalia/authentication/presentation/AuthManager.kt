/*
 * Exposes one process-wide entry point for login, logout, token, profile, QR, biometric and
 * wallet-binding calls, and hands each one to components that the SDK's factories build lazily. A
 * host calls initial with an AppCompatActivity first. That call holds the application context,
 * stores a weak context and starts background collectors, which route the analytics, single
 * sign-on and revoke flows to whichever listeners are set when each event arrives. On the first
 * call only, it also loads the remote configuration, error codes, analytics map and signing keys
 * and runs a one-time sync of the stored session. addLifecycleOwner then ties the object to an
 * activity's lifecycle, so each resume triggers a self-verify, and most user calls check
 * isLoggedIn first and report a fixed message to their listener instead of proceeding.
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
import com.weldalia.trueidsdk.internal.AnalyticsEventRepository
import com.weldalia.trueidsdk.internal.AppContextHolder
import com.weldalia.trueidsdk.internal.AuthConfigManager
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.AuthSessionViewModel
import com.weldalia.trueidsdk.internal.BiometricKeyMigrator
import com.weldalia.trueidsdk.internal.BiometricTokenManager
import com.weldalia.trueidsdk.internal.CancellationHandler
import com.weldalia.trueidsdk.internal.ComponentFactory
import com.weldalia.trueidsdk.internal.ConfigStore
import com.weldalia.trueidsdk.internal.DefaultCancellationHandler
import com.weldalia.trueidsdk.internal.DispatcherProvider
import com.weldalia.trueidsdk.internal.EventsChannel
import com.weldalia.trueidsdk.internal.FlowLauncher
import com.weldalia.trueidsdk.internal.RepositoryProvider
import com.weldalia.trueidsdk.internal.ScreensChannel
import com.weldalia.trueidsdk.internal.SdkFlags
import com.weldalia.trueidsdk.internal.ServiceLocator
import com.weldalia.trueidsdk.internal.TrackRefreshTokenEventsContract
import com.weldalia.trueidsdk.internal.ViewModelModule
import com.weldalia.trueidsdk.internal.ViewModelFlows
import com.weldalia.trueidsdk.internal.launchSafely
import com.weldalia.trueidsdk.internal.startLaunch
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Manager Authentication Module to Consumer
 */

@SuppressLint("StaticFieldLeak")
object AuthManager : DefaultLifecycleObserver {
    /**
     * Lazy, so the factory builds the session component on first access rather than when the
     * object loads; most login, token, profile and QR calls below go through it.
     */
    @VisibleForTesting
    internal val authManagerViewModel :
            AuthSessionViewModel by lazy { ViewModelModule.INSTANCE.createAuthSessionViewModel() }
    /**
     * Holds environment, client, language, login URL, scope and session-gap settings; the
     * configuration setters below write straight through to it.
     */
    @VisibleForTesting
    internal val configurationViewModel :
            AuthConfigManager by lazy { ConfigurationViewModelProvider() }
    @VisibleForTesting
    internal val biometricViewModel : BiometricTokenManager by lazy {
        ViewModelModule.INSTANCE.createBiometricTokenManager()
    }
    @VisibleForTesting
    internal val userDataViewModel : BiometricKeyMigrator by lazy {
        UserDataViewModelProvider()
    }
    /**
     * Supplies the configured key that forceRefreshToken checks caller keys against.
     */
    private val sdkSettings : ConfigStore by lazy {
        ServiceLocator.getConfigsModelRepository()
    }

    /**
     * Each factory is called once, on first access, and the result is reused after that.
     */
    private val dispatcherProvider : DispatcherProvider by lazy {
        RepositoryProvider.getDispatcherProvider()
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
     * Nullable: while unset, every binding callback does nothing because of the safe call.
     */
    internal var authAnalyticsListener: AuthAnalyticsListener? = null
    private var bindingTrueMoneyListener: BindingTrueMoneyListener? = null
    internal var singleSignOnListener: SingleSignOnListener? = null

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

    internal val broadcastAnalyticsScreenRepository : ScreensChannel by lazy {
        ComponentFactory.INSTANCE.createScreensChannel()
    }

    internal val broadcastAnalyticsEventRepository : EventsChannel by lazy {
        ComponentFactory.INSTANCE.createEventsChannel()
    }

    internal val broadcastStateWebViewRepository : AnalyticsEventRepository by lazy {
        BroadcastStateWebViewRepositoryProvider()
    }

    internal val broadcastStateRefreshTokenRepository : TrackRefreshTokenEventsContract by lazy {
        BroadcastStateRefreshTokenRepositoryProvider()
    }

    private val broadcastAuthenticatorRepository : ViewModelFlows by lazy {
        BroadcastAuthenticatorRepositoryProvider()
    }

    /**
     * Takes any value so it can be passed where a LiveData observer function is expected.
     */
    private val onBindingSuccess: (Any?) -> Unit = {
        bindingTrueMoneyListener?.onBindingSuccess()
    }

    private val onBindingAlready: (Any?) -> Unit = {
        bindingTrueMoneyListener?.onBindingAlready()
    }

    /**
     * The message is passed on unchanged, including null.
     */
    private val onBindingError: (Any?) -> Unit = {
        bindingTrueMoneyListener?.onBindingError(it as String?)
    }

    // Listener that ignores the result of a self verification.
    private val emptySelfVerifyListener = object : SelfVerifyListener {
        override fun onVerifySuccess(accessToken: String) {}

        override fun onVerifyError(message: String?) {}
    }

    /**
     * Launches six independent IO coroutines, each fanning one source out to the current
     * listeners; their jobs are not kept, so nothing here cancels them.
     */
    private fun startBackgroundJobs() {
        CoroutineScope(Dispatchers.IO).launchSafely {
            ScreenFlowCollector().runCollect(this)
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            EventFlowCollector().runCollect(this)
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            FirebaseFlowCollector().runCollect(this)
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            RefreshTokenFlowCollector().runCollect(this)
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            observeSingleSignOnCompleted()
        }

        CoroutineScope(Dispatchers.IO).launchSafely {
            observeRevokeCompleted()
        }
    }

    private suspend fun observeSingleSignOnCompleted() {
        // Each emission triggers onCompleted whatever value it carries.
        authManagerViewModel.getIsSsoComplete().collect(SsoCompletedCollector(DefaultCancellationHandler()))
    }

    private suspend fun observeRevokeCompleted() {
        // Same pattern as the SSO observer, but calls onRevoke on each observeRefresh emission.
        broadcastAuthenticatorRepository.observeRefresh().collect(RevokeCollector(DefaultCancellationHandler()))
    }

    /**
     * Initial AuthManager
     */
    fun initial(context: Context): AuthManager {
        // Throws IllegalArgumentException for any other kind of context, before any state is
        // changed.
        require(context is AppCompatActivity)

        AppContextHolder.init(context.applicationContext)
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
     * Runs on the provider's main dispatcher in this order: clear expired tokens, load the client
     * settings from resources, load the remote files, refresh, restore the session, check wallet
     * binding. Clearing comes first, so the later steps see the pruned state.
     */
    private fun startAutoSync() {
        CoroutineScope(dispatcherProvider.getMain()).launchSafely {
            // Only a failure here is reported; the steps after it still run.
            try {
                clearSessionAsync()
            } catch (e: Exception) {
                AuthErrorReporter.record(e, "AuthManager", "clearExpiredToken")
            }

            // Not wrapped in try, so an exception here ends the remaining steps.
            executePendingTasks()

            // The error codes are independent of the configuration. flowOn moves the upstream
            // work onto the provider's dispatcher, and the empty catch drops any upstream
            // exception, so a failure ends the flow silently.
            AuthModule.createLoadErrorCodeUseCase().execute()
                .flowOn(dispatcherProvider.getIo())
                .catch { }
                .startLaunch(this)

            // The configuration is loaded before the steps below, which use its URLs.
            try {
                loadConfigsAsync()
            } catch (e: Exception) {
            }

            FlowLauncher.launch(this) { syncAuthCodes() }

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

    private suspend fun loadConfigsAsync() {
        AuthModule.createLoadConfigAuthorizationUseCase().execute(false)
            .flowOn(dispatcherProvider.getIo())
            .collect()
    }

    private suspend fun syncAuthCodes() {
        // The two scopes run in sequence: the key set flow starts only after everything launched
        // in this first scope has finished.
        coroutineScope {
            val authCodeAnalyticsUseCase = AuthModule.createAuthCodeAnalyticsUseCase()

            // The empty catch ends the flow quietly on any upstream error, so the error does not
            // fail the enclosing scope.
            FlowLauncher.launchIn(authCodeAnalyticsUseCase.execute()
                .flowOn(dispatcherProvider.getIo())
                .catch { }, this)
        }

        coroutineScope {
            val authCodeUseCase = AuthModule.createFetchJwkUseCase()

            FlowLauncher.launchIn(authCodeUseCase.execute()
                .flowOn(dispatcherProvider.getIo())
                .catch { }, this)
        }
    }

    private fun executePendingTasks() {
        AuthModule.createClientConfigLoader().execute()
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
        return contextRef?.get() as? FragmentActivity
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

        // Binds the binding events to this owner on every call.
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
        selfVerify(emptySelfVerifyListener)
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
        configurationViewModel.environment = authEnvironment
    }

    fun getEnvironment(): AuthEnvironment {
        return configurationViewModel.environment
    }

    fun setClientId(clientId: String) {
        configurationViewModel.clientId = clientId
    }

    fun getClientId(): String {
        return configurationViewModel.clientId
    }

    fun setLanguage(language: String) {
        configurationViewModel.language = language
    }

    fun getLanguage(): String {
        return configurationViewModel.language
    }

    fun setFlow(flow: String) {
        configurationViewModel.flow = flow
    }

    fun getFlow(): String {
        return configurationViewModel.flow
    }

    fun setCountry(country: String) {
        configurationViewModel.country = country
    }

    fun getCountry(): String {
        return configurationViewModel.country
    }

    /**
     * Single Sign On - Listener
     */
    fun setOnSingleSignOnListener(singleSignOnListener: SingleSignOnListener) {
        this.singleSignOnListener = singleSignOnListener
    }

    private fun observeViewModels(owner: LifecycleOwner) {
        // These are registered against owner again each time addLifecycleOwner runs.
        authManagerViewModel.tokenRefreshSuccessEvent.observe(owner, LiveDataObserverAdapter(onBindingSuccess))
        authManagerViewModel.alreadyLoggedInEvent.observe(owner, LiveDataObserverAdapter(onBindingAlready))
        authManagerViewModel.errorEvent.observe(owner, LiveDataObserverAdapter(onBindingError))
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
            wrapLoginListener(authActionListener),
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
            wrapSsoLoginListener(authActionListener)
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
        AuthWebViewActivity.requestFinish()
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

        authManagerViewModel.fetchProfile(wrapProfileListener(profileListener))
    }

    fun getProfileJson(listener: ProfileJsonListener) {
        // Unlike getProfile, this makes no login check, so the logged-out case is left to the
        // session component.
        authManagerViewModel.fetchProfileJson(wrapProfileJsonListener(listener))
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
        if (!key.contains(sdkSettings.getConfigs().keySC)) {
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
        // and error events. The binding outcome is not returned by this call; it arrives through
        // the session component's binding events after the access-token refresh below.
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
        // The URL is stored as the configuration's login URL.
        configurationViewModel.setRegion(url)
    }

    fun setDebugging(debugging: Boolean) {
        SdkFlags.INSTANCE.setEnabled(debugging)
    }

    fun setScope(scopeList: List<String>) {
        configurationViewModel.setScopes(scopeList)
    }

    fun setClientSecret(clientSecret: String) {
        configurationViewModel.setClientSecret(clientSecret)
    }

    fun setPartnerCode(partnerCode: String?) {
        // Stored as the partner code and read back from there by getPartnerCode.
        configurationViewModel.authScope = partnerCode
    }

    fun getPartnerCode() : String? {
        return configurationViewModel.authScope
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

    // Cancellation is handed to the handler instead of being rethrown
    internal class RevokeCollector(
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

    /**
     * Lets a RefreshTokenListener be passed wherever a (String?) -> Unit error callback is
     * expected.
     */
    internal class RefreshErrorCallback(private val listener: RefreshTokenListener) : (String?) -> Unit {
        override fun invoke(msg: String?) {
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
