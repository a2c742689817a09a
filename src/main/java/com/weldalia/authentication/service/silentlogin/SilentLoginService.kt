/*
 * Android service whose binding returns the binder of a new AccountAuthenticator built on this
 * service.
 */
package com.weldalia.authentication.service.silentlogin

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.weldalia.trueidsdk.internal.AccountAuthenticator

class SilentLoginService : Service() {
    override fun onBind(intent: Intent?): IBinder? =
        AccountAuthenticator(this).iBinder
}
