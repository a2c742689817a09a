/*
 * Deprecated facade kept for old callers: onApplicationCreate does nothing, and versionName just
 * forwards to TrueIdSdk.getSdkVersion().
 */
package com.vellelia.truelifelogin.authentication

import com.weldalia.trueidsdk.TrueIdSdk

@Deprecated("This class is deprecated, Class will be remove in future release")
object TrueIDSDK {

    @Deprecated("")
    fun onApplicationCreate() {

    }

    @Deprecated("", ReplaceWith("TrueIdSdk.getSdkVersion()", "com.weldalia.trueidsdk.TrueIdSdk"))
    fun versionName():String {
        return TrueIdSdk.getSdkVersion()
    }
}
