/*
 * Wraps the shared AuthManager behind an activity-bound, callback-style API. Construction makes
 * the activity the default listener, initialises AuthManager, registers analytics and
 * single-sign-on forwarders, and writes the constructor arguments into the settings store. Each
 * flow method first sets AuthManager's language, location or flags. It then hands AuthManager an
 * anonymous adapter that turns its callbacks into LoginServiceListener or per-call listener calls.
 * Token and login state are never held here: every getter and callback reads AuthManager at the
 * moment it runs, so a callback sees whatever token AuthManager holds when it fires.
 */
package com.vellelia.truelifelogin.authentication

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.ActionProcessListener
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.AuthRegisterActionListener
import com.weldalia.authentication.presentation.BindingTrueMoneyListener
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.RefreshTokenListener
import com.weldalia.authentication.presentation.SelfVerifyListener
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.internal.AuthPreferenceRepository
import com.weldalia.trueidsdk.internal.AuthUtils
import com.weldalia.trueidsdk.internal.ServiceLocator
import timber.log.Timber

@Suppress("UNUSED_PARAMETER", "unused")
@Deprecated("This class is deprecated, Class will be remove in future release")
class LoginService(private val activity: Activity, scope: List<String>, redirectUrl: String, self: Boolean, environment: SDKEnvironment) {

    /**
     * Maps isDev true to STAGING and false to PRODUCTION; both secondary constructors pass self as
     * false.
     */
    @Deprecated("")
    constructor(activity: Activity, scope: List<String>, isDev: Boolean, redirectUrl: String) :
            this(activity, scope, redirectUrl, false, if (isDev) SDKEnvironment.STAGING else SDKEnvironment.PRODUCTION)

    @Deprecated("")
    constructor(activity: Activity, scope: List<String>, redirectUrl: String, environment: SDKEnvironment) :
            this(activity, scope, redirectUrl, false, environment)

    /**
     * The ServiceLocator lookup is deferred until first use, but the first use is setup() inside
     * init, so the store is fetched during construction.
     */
    private val authPreferences: AuthPreferenceRepository by lazy {
        ServiceLocator.getAuthPreferences()
    }
    /**
     * Defaults to the activity when it implements LoginServiceListener, otherwise null, and
     * callers can replace it. Every forwarder calls it with ?., so while it is null, results are
     * dropped silently.
     */
    var listener: LoginServiceListener? = null

    @VisibleForTesting
    var actionListener: ActionProcessListener? = null
        private set

    @Deprecated("This method is deprecated it will auto call when app resume, Method will be removed in future release, ")
    fun onResume() {

    }

    init {
        listener = activity as? LoginServiceListener
        AuthManager.initial(activity)
        // Ties AuthManager to the activity's lifecycle: it verifies the session on each resume and
        // delivers the binding results that bindingTrueMoney waits for.
        AuthManager.addLifecycleOwner(activity)
        // Converts the library's Screens and Events models into the truelifelogin model types,
        // copying screenName, category, action and label before handing them to the listener.
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) {
                listener?.onReceivedScreen(com.vellelia.truelifelogin.models.Screens(screens.screenName))
            }

            override fun onReceiveEvent(events: Events) {
                listener?.onReceivedEvent(com.vellelia.truelifelogin.models.Events(events.category, events.action, events.label))
            }

            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) {

            }

            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) {

            }
        })

        // A completed single sign-on is reported as a successful access-token refresh, and a
        // revocation as onRevokeAlready.
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() {
                listener?.onRefreshAccessToken(true)
            }

            override fun onRevoke() {
                listener?.onRevokeAlready()
            }
        })

        setup(scope, redirectUrl, self, environment)
    }

    /**
     * Joins scopes with commas, so ["profile", "email"] becomes "profile,email". Stores that
     * string in the settings store with the redirect URL, the environment value and the activity's
     * canonical class name; callTrueIDApp later reads one of these values for its referral.
     */
    fun setup(scope: List<String>, redirectUrl: String, self: Boolean, environment: SDKEnvironment) {
        authPreferences.scope = scope.joinToString(",")
        authPreferences.redirectUri = redirectUrl
        authPreferences.environment = environment.value
        authPreferences.clientClass = activity.javaClass.canonicalName
    }

    /**
     * Written straight to AuthManager; register and recovery report this value back alongside the
     * login codes they receive.
     */
    fun setClientId(clientId: String) {
        AuthManager.setClientId(clientId)
    }

    fun isLogin(): Boolean {
        return AuthManager.isLoggedIn()
    }

    /**
     * Passes AuthManager's token through unchanged, so the result may be null.
     */
    fun getAccessToken(): String? {
        return AuthManager.getAccessToken()
    }

    /**
     * Returns an empty string instead of null when AuthManager holds no refresh token.
     */
    fun getRefreshToken(): String {
        return AuthManager.getRefreshToken() ?: ""
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.getAccessToken(listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun selfVerify(verifyListener: VerifyListener) {

        // Adapts SelfVerifyListener to VerifyListener; the error text is passed on as is and may
        // be null.
        val selfListener = object : SelfVerifyListener {
            override fun onVerifySuccess(accessToken: String) {
                verifyListener.onVerifySuccess(accessToken)
            }

            override fun onVerifyError(message: String?) {
                verifyListener.onVerifyFailed(message)
            }

        }
        AuthManager.selfVerify(selfListener)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.forceRefreshToken(key, listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun forceRefresh(key: String, listener: TrueIDInterface.RefreshTokenListener) {
        // On success the fresh token is read from AuthManager rather than taken from the callback,
        // with null turned into an empty string. A null error text also becomes an empty string.
        val refreshTokenListener = object : RefreshTokenListener {
            override fun onSuccess() {
                listener.onSuccess(AuthManager.getAccessToken() ?: "")
            }

            override fun onError(error: String?) {
                listener.onError(error ?: "")
            }

        }
        AuthManager.forceRefreshToken(key, refreshTokenListener)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.login(listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun login(language: String, latitude: String, longitude: String, autoLogin: Boolean) {
        AuthManager.setLanguage(language)
        // Location is sent as one "latitude,longitude" string with no validation or trimming, e.g.
        // "13.75" and "100.50" give "13.75,100.50".
        AuthManager.setLocation("$latitude,$longitude")
        val authListener = object : AuthActionListener {
            override fun onLoginSuccess() {
                // Both the payload and getExpireIn() are read from AuthManager when the callback
                // fires, not when login() was called.
                listener?.onLoginSuccess(AuthUtils.getPayload(AuthManager.getAccessToken()), AuthManager.getExpireIn())
            }

            override fun onLoginError(message: String?) {
                listener?.onLoginError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }

        }
        AuthManager.login(authListener)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.register(autoLogin, listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun register(language: String, latitude: String, longitude: String, flow: String, autoLogin: Boolean) {
        AuthManager.setLanguage(language)
        AuthManager.setLocation("$latitude,$longitude")
        // These global flags are set before register() so that the flow AuthManager starts sees
        // them.
        AuthManager.setFlow(flow)
        AuthManager.isAutoLogin = autoLogin
        val registerActionListener = object : AuthRegisterActionListener {
            // A retrieved login code is reported as registration success, paired with the client
            // id current at that moment.
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onRegisterSuccess(loginCode, AuthManager.getClientId())
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(AuthUtils.getPayload(AuthManager.getAccessToken()), AuthManager.getExpireIn())
            }

            override fun onLoginError(message: String?) {
                // Errors are routed by autoLogin: true reports the failure as a login error, false
                // as a registration error. For example, register(..., autoLogin = false) failing
                // calls onRegisterError.
                if (autoLogin)
                    listener?.onLoginError(message)
                else
                    listener?.onRegisterError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.register(registerActionListener)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.openMappingWebView(listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun verifyThaiId(language: String) {
        AuthManager.setLanguage(language)
        val identificationListener = object : IdentificationListener {
            // Mapping results carry fixed message strings rather than anything from AuthManager,
            // and cancel uses the same onCanceled as the login flows.
            override fun onMappingAlready() {
                listener?.onMappingAlready("Mapping Already")
            }

            override fun onMappingSuccess() {
                listener?.onMappingSuccess("Mapping Success")
            }

            override fun onMappingFailed(error: String?) {
                listener?.onMappingFailed(error)
            }

            override fun onMappingCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.openMappingWebView(identificationListener)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.recovery(autoLogin, listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun recovery(language: String, latitude: String, longitude: String, autoLogin: Boolean) {
        AuthManager.setLanguage(language)
        AuthManager.setLocation("$latitude,$longitude")
        AuthManager.isAutoLogin = autoLogin
        // Same adapter shape as register, but a retrieved code becomes onForgotSuccess and errors
        // without auto-login become onForgotError.
        val authActionListener = object : AuthRegisterActionListener {
            override fun onRetrievedLoginCode(loginCode: String?) {
                listener?.onForgotSuccess(loginCode, AuthManager.getClientId())
            }

            override fun onLoginSuccess() {
                listener?.onLoginSuccess(AuthUtils.getPayload(AuthManager.getAccessToken()), AuthManager.getExpireIn())
            }

            override fun onLoginError(message: String?) {
                if (autoLogin)
                    listener?.onLoginError(message)
                else
                    listener?.onForgotError(message)
            }

            override fun onLoginCancel() {
                listener?.onCanceled()
            }
        }
        AuthManager.recovery(authActionListener)
    }

    @Deprecated("")
    fun updatePassword(language: String, latitude: String, longitude: String, listener: TrueIDInterface.ChangePasswordListener) {
        Toast.makeText(activity.applicationContext, "updatePassword() Not implemented yet.", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.logout(listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun logout() {
        val logoutListener = object : LogoutListener {
            override fun onCompleted() {
                // Logout completion always reports success with no error value.
                listener?.onLogoutRespond(true, null)
            }

        }
        AuthManager.logout(logoutListener)
    }

    @Deprecated("")
    fun getLoginInfo() {
        // Calls onLoginSuccess directly with the current token payload and expiry, the same
        // callback the login flows use, so a listener cannot tell the two apart.
        listener?.onLoginSuccess(AuthUtils.getPayload(AuthManager.getAccessToken()), AuthManager.getExpireIn())
    }

    @Deprecated("")
    fun getProfileMore() {
        val profileJsonListener = object : ProfileJsonListener {
            override fun onSuccess(json: String) {
                // getExpireIn() is read when the profile JSON arrives, not when the request was
                // made.
                listener?.onGetInfoSuccess(json, AuthManager.getExpireIn())
            }

            override fun onError(message: String?) {
                listener?.onGetInfoFailed(message)
            }

        }
        AuthManager.getProfileJson(profileJsonListener)
    }

    @Deprecated("")
    fun setActionListener(actionListener: ActionProcessListener) {
        this.actionListener = actionListener
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.setDebugging(isDebugging)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun setBuildConfig(isDebugging: Boolean) {
        AuthManager.setDebugging(isDebugging)
    }

    @Deprecated("This method is deprecated, Method will be removed in future release", ReplaceWith("AuthManager.bindingTrueMoney(listener)", "com.weldalia.authentication.presentation.AuthManager"), DeprecationLevel.WARNING)
    fun bindingTrueMoney(context: Context, bindingIds: String, listener: TrueIDInterface.BindingTrueMoneyListener) {
        // A local class holds the per-call listener as its own property, which shadows the outer
        // parameter of the same name inside it.
        class BindingListener(val listener: TrueIDInterface.BindingTrueMoneyListener) : BindingTrueMoneyListener {

            override fun onBindingSuccess() {
                listener.onBindingSuccess(AuthManager.getAccessToken())
            }

            /**
             * An account that is already bound is reported exactly like a new binding, with the
             * current access token.
             */
            override fun onBindingAlready() {
                listener.onBindingSuccess(AuthManager.getAccessToken())
            }

            override fun onBindingError(message: String?) {
                listener.onBindingError(message)
            }

        }
        AuthManager.bindingTrueMoney(BindingListener(listener))
    }

    @Deprecated("")
    fun callTrueIDApp() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and null selects the install dialog for the store listing.
        val intent = activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp")
        if (intent == null) {
            AuthUtils.showInstallDialog(activity, "market://details?id=com.vellelia.trueidapp")
        } else {
            // The referral value is whatever setup() stored in authPreferences.environment, which
            // is the environment value passed at construction.
            AuthUtils.openUri(activity, "trueid://?referral=" + authPreferences.environment)
        }
    }

    @Deprecated("")
    fun FindTrueIDApp() {
        // Copied to a local val because listener is a mutable property and cannot be smart-cast
        // after the null check.
        val serviceListener = listener
        if (serviceListener != null) {
            val intent = activity.packageManager.getLaunchIntentForPackage("com.vellelia.trueidapp")
            // Reports true only when a launch intent exists, the same installed check
            // callTrueIDApp uses.
            serviceListener.onFindTrueIDApp(intent != null)
            return
        }
        // No listener to report to: log that the callback is not implemented
        Timber.i(activity.getString(R.string.trueid_error_implement, authPreferences.clientClass, "onFindTrueIDApp()"))
    }

    @Deprecated("")
    fun openQRScanner(listener: QRScanListener) {
        Toast.makeText(activity.applicationContext, "openQRScanner() Not implemented yet.", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("")
    fun openQRGeneral(listener: TrueIDInterface.QRGeneralListener) {
        Toast.makeText(activity.applicationContext, "openQRGeneral() Not implemented yet.", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("")
    fun sendQRData(json: String, listener: QRScanListener) {

        Toast.makeText(activity.applicationContext, "sendQRData() Not implemented yet.", Toast.LENGTH_SHORT).show()
    }

}
