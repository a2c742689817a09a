/*
 * Tests AuthSessionViewModel, JwtValidator and related pieces against StandInServer after the
 * client config and the remote config, error code, analytics and JWK start-up loads. signIn skips
 * the screens: it takes a login code from the signup redirect, exchanges it at the token endpoint,
 * and stores the access token in storage.name and the refresh token in storage.email. await turns
 * listener calls into return values by idling the main looper until one result arrives.
 * expiredToken builds an unsigned JWT whose exp is one hour in the past, and the tests use it to
 * drive refresh, revocation and validation.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.presentation.setUpHostApp
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.SelfVerifyListener
import com.weldalia.authentication.domain.usecase.ValidateCase
import com.weldalia.trueidsdk.standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.jose4j.jwk.RsaJwkGenerator
import org.jose4j.jws.AlgorithmIdentifiers
import org.jose4j.jws.JsonWebSignature
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthSessionViewModelTest {
    private val base = StandInServer.pointSdkAtIt()
    private val storage get() = ServiceLocator.getStorage()

    @Before
    fun startUp() {
        val context = RuntimeEnvironment.getApplication()
        setUpHostApp(context)
        AppContextHolder.init(context)
        AuthModule.createClientConfigLoader().execute()
        runBlocking {
            AuthModule.createLoadConfigAuthorizationUseCase().execute(false).first()
            AuthModule.createLoadErrorCodeUseCase().execute().first()
            AuthModule.createAuthCodeAnalyticsUseCase().execute().first()
            AuthModule.createFetchJwkUseCase().execute().first()
        }
    }

    /**
     * Signs the stand-in's account in through a sign-up login code for the client, this app's
     * unless another is named, and stores the session.
     */
    private fun signIn(client: String = "client-1") {
        // The app's clientId is always "client-1" whatever client the page is asked for, so a call
        // with "client-2" yields a token for a client other than this app's.
        ServiceLocator.getAuthPreferences().clientId = "client-1"
        val page = URL(base + "signup?client_id=$client").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        // Only the Location query is parsed, after URL-decoding, and login_code is the one field
        // read from it.
        val loginCode = JSONObject(URLDecoder.decode(page.getHeaderField("Location").substringAfter('?'), "UTF-8"))
            .getString("login_code")
        val post = URL(base + "token").openConnection() as HttpURLConnection
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Setting doOutput and writing the body makes this a form-encoded POST.
        post.outputStream.use { it.write("login_code=$loginCode".toByteArray()) }
        val tokens = JSONObject(post.inputStream.reader().readText())
        storage.name = tokens.getString("access_token")
        storage.email = tokens.getString("refresh_token")
    }

    /**
     * Returns quietly once 10 s have passed, so a condition that never held shows up as a failure
     * in the assertion that follows.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A thread-safe list holds the answers because a listener may answer from another thread.
     * single() fails if no answer or more than one answer arrived.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        val results = CopyOnWriteArrayList<T>()
        start { results += it }
        waitUntil { results.isNotEmpty() }
        return results.single()
    }

    /**
     * An error becomes "error: <message>", so one String carries either outcome.
     */
    private fun selfVerify(viewModel: AuthSessionViewModel): String? = await { done ->
        viewModel.selfVerify(object : SelfVerifyListener {
            override fun onVerifySuccess(accessToken: String) = done(accessToken)
            override fun onVerifyError(message: String?) = done("error: $message")
        })
    }

    private fun expiredToken(): String {
        // JWT parts use base64url without padding.
        fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
        // The current time in seconds minus 3600 gives an exp one hour ago.
        val exp = System.currentTimeMillis() / 1000 - 3600
        return part("""{"alg":"none"}""") + "." + part("""{"aud":"a","iss":"$base","sub":"1001","exp":$exp}""") + ".x"
    }

    @Test
    fun startUpLoadsFillTheConfigErrorCodesAndAnalytics() {
        val preferences = ServiceLocator.getAuthPreferences()
        assertTrue(preferences.configs!!.apiGetTokenUrl.startsWith(base))
        assertNotEquals("{}", preferences.errorCode)
        assertTrue(preferences.analytics != null)
    }

    @Test
    fun selfVerifyKeepsAValidTokenAndRefreshesAnExpiredOne() {
        signIn()
        val viewModel = ViewModelModule.INSTANCE.createAuthSessionViewModel()
        val valid = storage.name
        // A valid token comes back unchanged.
        assertEquals(valid, selfVerify(viewModel))

        val expired = expiredToken()
        storage.name = expired
        val refreshed = selfVerify(viewModel)
        assertNotEquals(expired, refreshed)
        assertEquals(storage.name, refreshed)
        // The refreshed token is stored and its header says RS256, so it is a signed server token
        // and not the unsigned expired one.
        assertEquals("RS256", JSONObject(String(Base64.getUrlDecoder().decode(refreshed!!.substringBefore('.')))).getString("alg"))
    }

    @Test
    fun aRevokedRefreshTokenEndsTheSession() {
        signIn()
        storage.name = expiredToken()
        // An expired access token with refresh token "revoked" gets REFRESH_TOKEN_REVOKED, and
        // then both stored tokens are cleared.
        storage.email = "revoked"
        val viewModel = ViewModelModule.INSTANCE.createAuthSessionViewModel()
        assertEquals("error: REFRESH_TOKEN_REVOKED", selfVerify(viewModel))
        waitUntil { storage.name == null }
        assertNull(storage.email)
    }

    @Test
    fun logoutClearsTheStoredSession() {
        signIn()
        val viewModel = ViewModelModule.INSTANCE.createAuthSessionViewModel()
        await<Unit> { done -> viewModel.logoutWithCallback(object : LogoutListener { override fun onCompleted() = done(Unit) }) }
        waitUntil { storage.name == null }
        assertTrue(viewModel.hasAccessToken().not())

        // A session stored right after a clearing stays.
        storage.setOnUpdated { storage.name = "token-2" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("token-2", storage.name)
    }

    @Test
    fun biometricCheckAnswersWithoutTheMainThread() {
        val biometric = ViewModelModule.INSTANCE.createBiometricTokenManager()
        // hasBiometricToken runs on a worker thread while the test thread waits without idling the
        // main looper. A check that needed the main looper would hit the 5 s timeout.
        val check = Executors.newSingleThreadExecutor().submit(Callable { biometric.hasBiometricToken() })
        assertFalse(check.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun startUpClearsOnlyASessionExpiredLongerThanTheGap() {
        signIn()
        val viewModel = ViewModelModule.INSTANCE.createAuthSessionViewModel()
        val gap = ViewModelModule.INSTANCE.createAuthConfigManager().getSessionGap()
        // With the config's gap the fresh token is kept. With -7200 the same token is cleared.
        viewModel.clearExpiredToken(gap)
        assertTrue(viewModel.hasAccessToken())

        viewModel.clearExpiredToken(-7200)
        waitUntil { storage.name == null }
        assertTrue(viewModel.hasAccessToken().not())
    }

    @Test
    fun jwtValidationAcceptsTheServersTokenOnly() {
        signIn()
        val validator = AuthModule.getJwtValidator() as JwtValidator
        val now = System.currentTimeMillis() / 1000
        // now is in seconds, the same unit as the JWT exp claim.
        assertEquals(ValidateCase.VALID, runBlocking { validator.fetchLong(now) })

        // The same claims and key id, signed with a key the server never published.
        val claims = String(Base64.getUrlDecoder().decode(storage.name!!.split('.')[1]))
        storage.name = JsonWebSignature().apply {
            payload = claims
            key = RsaJwkGenerator.generateJwk(2048).privateKey
            keyIdHeaderValue = StandInServer.KID
            algorithmHeaderValue = AlgorithmIdentifiers.RSA_USING_SHA256
        }.compactSerialization
        assertEquals(ValidateCase.SIGNATURE_INVALID, runBlocking { validator.fetchLong(now) })

        storage.name = expiredToken()
        // The unsigned token from an hour ago answers EXPIRE.
        assertEquals(ValidateCase.EXPIRE, runBlocking { validator.fetchLong(now) })

        // The server's own token, issued for another client.
        signIn("client-2")
        // This token is signed by the server but was issued for client-2 while clientId is still
        // "client-1", so it answers JWT_INVALID.
        assertEquals(ValidateCase.JWT_INVALID, runBlocking { validator.fetchLong(now) })
    }
}
