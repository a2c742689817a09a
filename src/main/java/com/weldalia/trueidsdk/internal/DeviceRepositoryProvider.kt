/*
 * Process-wide holder that lazily builds one AndroidResourceProvider and shares it with every
 * ConnectivityNetworkMonitor it creates.
 */
package com.weldalia.trueidsdk.internal

object DeviceRepositoryProvider {

    private val resourceProviderLazy = lazy {
        AndroidResourceProvider(AppContextHolder.context)
    }

    fun getResourceProvider(): ResourceProvider = resourceProviderLazy.value

    fun createUpdateFlowSource(): UpdateFlowSource = ConnectivityNetworkMonitor(
        contextDataProvider = getResourceProvider(),
    )
}
