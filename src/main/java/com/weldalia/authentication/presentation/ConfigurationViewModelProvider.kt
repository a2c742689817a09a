/*
 * Each invoke returns the result of the use case factory's createCheckoutUseCase, typed as an auth
 * config manager.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.AuthConfigManager
import com.weldalia.trueidsdk.internal.UseCaseFactory

internal object ConfigurationViewModelProvider : () -> AuthConfigManager {
    override fun invoke(): AuthConfigManager =
        UseCaseFactory.INSTANCE.createCheckoutUseCase()
}
