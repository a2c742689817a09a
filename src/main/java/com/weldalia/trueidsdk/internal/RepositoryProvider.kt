/*
 * Holds one shared device repository and one shared session repository, each built on first
 * request through lazy initialisation.
 */
package com.weldalia.trueidsdk.internal

object RepositoryProvider {

    /**
     * Built at the first getDeviceRepository call, so DeviceRepositoryProvider must be able to
     * supply its context data by then.
     */
    private val deviceRepositoryLazy = lazy {
        DeviceRepositoryImpl(DeviceRepositoryProvider.getContextDataProvider())
    }

    private val sessionRepositoryLazy = lazy {
        SessionRepositoryImpl()
    }

    fun getDeviceRepository(): DeviceRepository {
        return deviceRepositoryLazy.value
    }

    fun getSessionProvider(): SessionRepository {
        return sessionRepositoryLazy.value
    }
}
