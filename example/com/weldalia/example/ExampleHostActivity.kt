/*
 * Example host app: what an app that embeds the SDK does. It starts the SDK with initial, sets the
 * single-sign-on listener, and on "Log in" signs in through the SDK's own screen, then reads the
 * profile and logs out, showing each result on screen and on standard output.
 */
package com.weldalia.example

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.SingleSignOnListener

/**
 * Signs a user in through AuthManager, then moves the session forward one call at a time, each
 * step started only from the success callback of the step before. A click calls login; its success
 * shows the token state and calls getProfile, and that success shows the profile and calls logout.
 * Every result goes through show, which prints it and appends it to the text view. Results that
 * end the chain go through done, which also sets finished. Single sign-on events are only shown
 * and end nothing.
 */
class ExampleHostActivity : AppCompatActivity() {
    lateinit var loginButton: Button
    private lateinit var results: TextView
    /**
     * Becomes true when a chain ends: on a login error or cancel, a profile error, or a completed
     * logout. Nothing resets it, and a login success alone leaves it false.
     */
    var finished = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginButton = Button(this).apply { text = "Log in" }
        results = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(loginButton)
            addView(results)
        })

        // Runs before the single sign-on listener is set and before the click handler exists, so
        // no login call can come before it.
        AuthManager.initial(this)
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() = show("single sign-on: completed")
            override fun onRevoke() = show("single sign-on: revoked")
        })
        loginButton.setOnClickListener { login() }
    }

    private fun login() {
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() {
                show("login: success, logged in = ${AuthManager.isLoggedIn()}, token expires in ${AuthManager.getExpireIn()} s")
                getProfile()
            }
            override fun onLoginError(message: String?) = done("login: error $message")
            override fun onLoginCancel() = done("login: cancelled")
        })
    }

    private fun getProfile() {
        AuthManager.getProfile(object : ProfileListener {
            override fun onSuccess(model: ProfileModel) {
                // Null parts print as the text "null": with more null, the line reads "getProfile:
                // null, mobile null, account …".
                show("getProfile: ${model.more?.displayName}, mobile ${model.more?.mobile}, account ${model.payload?.sub}")
                logout()
            }
            override fun onError(message: String?) = done("getProfile: error $message")
        })
    }

    private fun logout() {
        AuthManager.logout(object : LogoutListener {
            override fun onCompleted() = done("logout: completed, logged in = ${AuthManager.isLoggedIn()}")
        })
    }

    private fun show(line: String) {
        println(line)
        // append keeps earlier results, so the view lists them in the order they arrived.
        results.append(line + "\n")
    }

    private fun done(line: String) {
        show(line)
        finished = true
    }
}
