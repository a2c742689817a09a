/*
 * Supplier for the activity's lazy config repository, returning
 * ServiceLocator.getConfigsModelRepository() on each call.
 */
package com.weldalia.authentication.presentation.login

import com.weldalia.trueidsdk.internal.ConfigsModelRepository
import com.weldalia.trueidsdk.internal.ServiceLocator

internal object ConfigsModelRepositoryProvider : () -> ConfigsModelRepository {
    override fun invoke(): ConfigsModelRepository = ServiceLocator.getConfigsModelRepository()
}
