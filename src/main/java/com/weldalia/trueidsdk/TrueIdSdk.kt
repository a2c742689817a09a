/*
 * Static SDK entry point that reports its version and holds one lazily built AuthConfigManager.
 */
package com.weldalia.trueidsdk

import com.weldalia.authentication.domain.model.CustomSDKSettings
import com.weldalia.trueidsdk.internal.AuthConfigManager
import com.weldalia.trueidsdk.internal.ViewModelModule

object TrueIdSdk {
    @JvmStatic
    fun getSdkVersion(): String = "5.4.4"

    private val sdkComponent: Lazy<AuthConfigManager> = lazy {
        ViewModelModule.INSTANCE.createAuthConfigManager()
    }

    internal fun getSdkComponent(): AuthConfigManager = sdkComponent.value

    /**
     * Reading or writing this property creates the shared component if it does not exist yet.
     */
    @JvmStatic
    var customSDKSettings: CustomSDKSettings
        get() = getSdkComponent().customSettings
        set(value) { getSdkComponent().customSettings = value }
}
