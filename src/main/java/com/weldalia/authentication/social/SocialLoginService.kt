/*
 * Lets a caller start a social sign-in from an Activity and pass that Activity's results back in.
 * Outcomes are delivered through the given callbacks.
 */
package com.weldalia.authentication.social

import android.app.Activity
import android.content.Intent

import com.weldalia.authentication.social.model.SocialAuthParams

interface SocialLoginService {
    fun socialAuth(
        activity: Activity,
        params: SocialAuthParams,
        callbacks: SocialLoginCallbacks
    )

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
