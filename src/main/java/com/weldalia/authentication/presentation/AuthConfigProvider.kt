/*
 * Each invoke fetches the configs model repository from the shared service locator instead of
 * holding a reference itself.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.ConfigsModelRepository
import com.weldalia.trueidsdk.internal.ServiceLocator

internal object AuthConfigProvider : () -> ConfigsModelRepository {
    override fun invoke(): ConfigsModelRepository =
        ServiceLocator.getConfigsModelRepository()
}
