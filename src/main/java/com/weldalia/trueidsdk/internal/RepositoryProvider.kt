/*
 * Holds one shared device repository and one shared dispatcher provider, each built on first
 * request through lazy initialisation.
 */
package com.weldalia.trueidsdk.internal

object RepositoryProvider {

    /**
     * Built at the first getDeviceRepository call, so DeviceRepositoryProvider must be able to
     * supply its context data by then.
     */
    private val deviceRepositoryLazy = lazy {
        DeviceRepositoryImpl(DeviceRepositoryProvider.getResourceProvider())
    }

    private val dispatcherProviderLazy = lazy {
        DefaultDispatcherProvider()
    }

    fun getDeviceRepository(): DeviceRepository {
        return deviceRepositoryLazy.value
    }

    fun getDispatcherProvider(): DispatcherProvider {
        return dispatcherProviderLazy.value
    }
}
