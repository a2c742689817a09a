/*
 * The device description goes by this name at its callers; ClientInfo declares it and
 * DeviceRepositoryImpl implements it.
 */
package com.weldalia.trueidsdk.internal

typealias DeviceRepository = ClientInfo
