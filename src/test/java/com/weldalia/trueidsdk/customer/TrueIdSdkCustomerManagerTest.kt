/*
 * Tests TrueIdSdkCustomerManager's calls against StandInServer after setUp runs the start-up loads
 * and sets the partner code. signIn stores a session by passing the signup page's redirect JSON to
 * AuthWebViewModel with auto login, then waits for loginEndSignal. answer turns each
 * listener-based call into a returned value by polling the main looper, so a test can assert
 * directly on either the data or the TrueIdError. The last test checks that CustomSDKSettings set
 * on TrueIdSdk reach AuthWebViewActivity's buttons.
 */
package com.weldalia.trueidsdk.customer

import com.weldalia.authentication.presentation.setUpHostApp
import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.trueidsdk.R
import com.weldalia.trueidsdk.TrueIdSdk
import com.google.gson.Gson
import com.weldalia.trueidsdk.common.TrueIdError
import com.weldalia.trueidsdk.customer.domain.model.BindingData
import com.weldalia.trueidsdk.customer.domain.model.CheckoutParametersRequest
import com.weldalia.trueidsdk.customer.domain.model.SubscriberData
import com.weldalia.trueidsdk.customer.domain.model.SubscriptionData
import com.weldalia.trueidsdk.internal.AppContextHolder
import com.weldalia.trueidsdk.internal.AuthModule
import com.weldalia.trueidsdk.internal.ServiceLocator
import com.weldalia.trueidsdk.internal.ViewModelModule
import com.weldalia.trueidsdk.standin.StandInData
import com.weldalia.trueidsdk.standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrueIdSdkCustomerManagerTest {
    /**
     * Set in setUp. Reading it before setUp runs throws.
     */
    private lateinit var base: String

    @Before
    fun setUp() {
        base = StandInServer.pointSdkAtIt()
        val app = RuntimeEnvironment.getApplication()
        setUpHostApp(app)
        AppContextHolder.init(app)
        // The start-up steps: the host's client config, then the remote config.
        AuthModule.createClientConfigLoader().execute()
        // The remote config is loaded after the client config, and first() blocks until the flow
        // emits once, so the config is in place before any test builds a URL or makes a call.
        runBlocking { AuthModule.createLoadConfigAuthorizationUseCase().execute(false).first() }
        AuthManager.setPartnerCode(StandInData.PARTNER)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Stores a session as the sign-up page's login code is exchanged with auto login. */
    private fun signIn() {
        // Redirects are not followed, so the 3xx response's Location header can be read. Its part
        // after "?", URL-decoded, is the register JSON.
        val connection = URL("${base}signup").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val json = URLDecoder.decode(connection.getHeaderField("Location"), "UTF-8").substringAfter("?")
        val vm = ViewModelModule.INSTANCE.createAuthWebViewModel()
        vm.handleRegisterResponse(json, true)
        // The first loginEndSignal emission completes the answer, so signIn returns only after the
        // view model signals that the login has ended.
        answer { ok: (Unit) -> Unit, _ -> vm.loginEndSignal.observeForever { ok(Unit) } }
    }

    /** Runs the job and returns what reached its listener: the data or the TrueIdError. */
    private fun <T> answer(job: (ok: (T) -> Unit, fail: (TrueIdError) -> Unit) -> Unit): Any {
        // ok and fail write the same slot, so whichever fires first wins. Polling runs up to 1000
        // times with a 10 ms sleep each, and a job that answers synchronously returns on the first
        // pass. The return type is Any, so callers cast the result.
        var result: Any? = null
        job({ result = it }, { result = it })
        repeat(1000) {
            idle()
            result?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the listener got no answer")
    }

    private fun subscribers(status: String?) = answer<List<SubscriberData>> { ok, fail ->
        TrueIdSdkCustomerManager.getSubscribers(status, listener = object : SubscribersListener {
            override fun onSuccess(list: List<SubscriberData>) = ok(list)
            override fun onError(error: TrueIdError) = fail(error)
        })
    }

    private fun orders(body: String) = answer<String> { ok, fail ->
        TrueIdSdkCustomerManager.requestOrders("key-1", body, object : RequestOrdersListener {
            override fun onSuccess(data: String) = ok(data)
            override fun onError(error: TrueIdError) = fail(error)
        })
    }

    @Test
    fun checkoutUrlIsTheConfigsCheckoutUriWithTheRequestsFields() {
        // With no request the URL is the config's checkout URI unchanged. With a request the
        // fields are appended in order: productCode=P1, the null second field left out,
        // offer_code=O2, and the callback not encoded.
        assertEquals("${base}checkout", TrueIdSdkCustomerManager.getCheckoutUrl())
        assertEquals(
            "${base}checkout?productCode=P1&offer_code=O2&callback=app://done",
            TrueIdSdkCustomerManager.getCheckoutUrl(CheckoutParametersRequest("P1", null, "O2", "app://done"))
        )
    }

    @Test
    fun jobsAnswerNotLoggedInWithoutAnAccessToken() {
        // An empty name means there is no access token, so the call answers with
        // TrueIdError.requireLogin().
        ServiceLocator.getStorage().name = ""
        assertEquals(TrueIdError.requireLogin(), subscribers(null))
    }

    @Test
    fun subscribersOfTheSessionsAccountNarrowedByStatus() {
        signIn()
        // "active" narrows the result to a single subscriber, with one product and one service.
        val list = subscribers("active") as List<*>
        val subscriber = list.single() as SubscriberData
        assertEquals("subscriber-0", subscriber.id)
        assertEquals(StandInData.ACCOUNT, subscriber.accountId)
        assertEquals("PLAN-0", subscriber.products.single().productCode)
        assertEquals("postpaid", subscriber.services.single().subType)
    }

    @Test
    fun bindingsOfTheSessionsAccount() {
        signIn()
        val list = answer<List<BindingData>> { ok, fail ->
            TrueIdSdkCustomerManager.getBinding(listener = object : BindingListener {
                override fun onSuccess(list: List<BindingData>) = ok(list)
                override fun onError(error: TrueIdError) = fail(error)
            })
        } as List<*>
        val binding = list.single() as BindingData
        assertEquals("binding-0", binding.id)
        assertEquals("Stand-in Partner", binding.partnerName)
    }

    @Test
    fun subscriptionsOfTheSessionsAccountNarrowedByStatus() {
        signIn()
        val list = answer<List<SubscriptionData>> { ok, fail ->
            TrueIdSdkCustomerManager.getSubscriptions("expired", object : SubscriptionsListener {
                override fun onSuccess(list: List<SubscriptionData>) = ok(list)
                override fun onError(error: TrueIdError) = fail(error)
            })
        }
        // SubscriptionData equality compares the account, id and offer, so this one assertion
        // checks all three fields.
        assertEquals(listOf(SubscriptionData(StandInData.ACCOUNT, "subscription-1", "OFFER-1")), list)
    }

    @Test
    fun truePointsCarryTheConfigsDefaultFields() {
        signIn()
        val data = answer<String> { ok, fail ->
            TrueIdSdkCustomerManager.getTruePoint("", object : TruePointListener {
                override fun onSuccess(data: String) = ok(data)
                override fun onError(error: TrueIdError) = fail(error)
            })
        } as String
        // The response JSON's "data" object must carry exactly these three keys when an empty
        // string is passed.
        val points = Gson().fromJson(data, Map::class.java)["data"] as Map<*, *>
        assertEquals(setOf("account_id", "balance", "tier"), points.keys)
    }

    @Test
    fun orderIsPostedAndAnHttpErrorReachesTheListenerMapped() {
        signIn()
        val order = orders("""{"sku":"S1"}""") as String
        assertTrue(order, order.contains("\"order_id\""))
        // An empty body gets a 400 response, which reaches the listener as a TrueIdError holding
        // the status, reason, error code and description.
        assertEquals(
            TrueIdError(400, "Bad Request", "invalid_request", "Missing order body."),
            orders("")
        )
    }

    @Test
    fun customSdkSettingsSetThroughTrueIdSdkShowInTheAuthScreensButtons() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The settings are set before the screen starts: close is hidden and back stays visible.
        TrueIdSdk.customSDKSettings = CustomSDKSettings(isHiddenCloseLoginButton = true, isHiddenBackLoginButton = false)
        AuthWebViewActivity.start(host, OpenFunction.LOGIN, object : AuthActionListener {
            override fun onLoginSuccess() {}
            override fun onLoginError(message: String?) {}
            override fun onLoginCancel() {}
        })
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        // Idling lets the button visibility be applied before it is read.
        idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnBack).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.btnClose).visibility)
    }
}
