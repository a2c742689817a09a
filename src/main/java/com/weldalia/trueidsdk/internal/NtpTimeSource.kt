/*
 * Supplies a start time from an NTP server named in configuration and an end time from the device
 * clock. getStartMillis blocks the calling thread while it resolves the host and queries it.
 */
package com.weldalia.trueidsdk.internal

import java.net.InetAddress
import org.apache.commons.net.ntp.NTPUDPClient

class NtpTimeSource(
    private val ntpClient: NTPUDPClient,
    private val configsModelRepository: ConfigsModelRepository
) : TimeRange {

    companion object {
        private const val MILLISECOND_POINTER = 1000
    }

    // Transmit time of the NTP server divided by 1000, or 0 when the server gives none.
    override fun getStartMillis(): Long {
        val inetAddress: InetAddress = InetAddress.getByName(configsModelRepository.getConfigs().apiNtpTimeUrl)
        val timeInfo = ntpClient.getTime(inetAddress)
        // TimeStamp.time is in milliseconds, so the division yields seconds, for example 5,500 ms
        // gives 5. getEndMillis() stays in milliseconds.
        return timeInfo?.message?.transmitTimeStamp?.let { it.time / MILLISECOND_POINTER }
            ?: 0
    }

    override fun getEndMillis(): Long {
        return System.currentTimeMillis()
    }
}
