/*
 * Each invoke returns the result of the view model module's createAuthConfigManager, typed as an
 * auth config manager.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.AuthConfigManager
import com.weldalia.trueidsdk.internal.ViewModelModule

internal object ConfigurationViewModelProvider : () -> AuthConfigManager {
    override fun invoke(): AuthConfigManager =
        ViewModelModule.INSTANCE.createAuthConfigManager()
}
