/*
 * Resolves the configured NTP host and asks the injected NTPUDPClient for the server's time,
 * converting its transmit timestamp to epoch seconds; local wall-clock millis are offered
 * alongside for comparison.
 */
package com.weldalia.authentication.data.repository

import java.net.InetAddress

import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.TimeInfo

internal class NetworkTimeProtocolRepositoryImpl(
    private val timeClient: NTPUDPClient,
    private val configsModelRepository: ConfigsModelRepository
) : NetworkTimeProtocolRepository {

    companion object {
        private const val MILLIS = 1000
    }

    // Server transmit time in seconds, or 0 when the reply carries none
    override fun getTime(): Long {
        val inetAddress: InetAddress =
            InetAddress.getByName(configsModelRepository.getConfigs().apiNtpTimeUrl)
        val timeInfo: TimeInfo? = timeClient.getTime(inetAddress)

        // Integer division drops sub-second precision, so a timestamp of 5123 ms yields 5.
        return timeInfo?.message?.transmitTimeStamp?.time?.div(MILLIS) ?: 0L
    }

    override fun getLocalCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
