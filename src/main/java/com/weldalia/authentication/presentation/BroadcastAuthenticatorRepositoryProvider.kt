/*
 * Each invoke asks the shared component factory for a screen handler, and this object keeps no
 * cached instance.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.ComponentFactory
import com.weldalia.trueidsdk.internal.ViewModelFlows

internal object BroadcastAuthenticatorRepositoryProvider : () -> ViewModelFlows {
    override fun invoke(): ViewModelFlows =
        ComponentFactory.INSTANCE.createChannelEventSource()
}
