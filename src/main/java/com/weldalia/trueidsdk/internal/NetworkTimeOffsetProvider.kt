/*
 * Returns a timestamp. When the device's automatic time setting is on, it returns the range end
 * divided by 1000. Otherwise it returns the range start only if it is less than six hours ahead of
 * that value, and null if not. Any exception along the way is logged and also gives null.
 */
package com.weldalia.trueidsdk.internal

import android.provider.Settings
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class NetworkTimeOffsetProvider(
    private val contextDataProvider: ResourceProvider,
    private val networkTimeProtocolRepository: TimeRange,
) : LongProvider {
    override fun execute(): Long? {
        return try {
            val currentSystemTimeSeconds = networkTimeProtocolRepository.getEndMillis() / 1000L
            if (isAutoTimeEnabled()) {
                currentSystemTimeSeconds
            } else {
                val currentNetworkTimeSeconds = networkTimeProtocolRepository.getStartMillis()
                // toHours truncates toward zero. A difference of 21,599 becomes 21,599,000 ms,
                // which is 5 hours and passes, while 21,600 gives exactly 6 and returns null. Any
                // negative difference passes.
                val ntpTimeOffset = TimeUnit.MILLISECONDS.toHours(
                    (currentNetworkTimeSeconds - currentSystemTimeSeconds) * 1000
                )

                // network time may be at most 6 hours ahead of the system time
                if (ntpTimeOffset < 6) currentNetworkTimeSeconds else null
            }
        } catch (e: Exception) {
            Timber.e("(AuthModule) Exception : $e")
            null
        }
    }

    /**
     * If the AUTO_TIME setting is missing, the lookup falls back to 0 and the device is treated as
     * using manual time.
     */
    private fun isAutoTimeEnabled(): Boolean {
        return Settings.Global.getInt(
            contextDataProvider.getContext().contentResolver,
            Settings.Global.AUTO_TIME,
            0
        ) == 1
    }

    private companion object
}
