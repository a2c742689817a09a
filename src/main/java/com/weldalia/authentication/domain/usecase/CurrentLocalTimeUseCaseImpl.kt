/*
 * Supplies the current time in epoch seconds, trusting the device clock when automatic date and
 * time is on and otherwise comparing it with NTP time. Returns null when NTP time is six or more
 * hours ahead of the device, or when any step throws.
 */
package com.weldalia.authentication.domain.usecase

import android.provider.Settings
import com.weldalia.authentication.data.repository.NetworkTimeProtocolRepository
import com.weldalia.authentication.internal.core.provider.ContextDataProvider
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CurrentLocalTimeUseCaseImpl(
    private val contextDataProvider: ContextDataProvider,
    private val networkTimeProtocolRepository: NetworkTimeProtocolRepository
) : CurrentLocalTimeUseCase {

    companion object {
        private const val MAX_DIFF_HOURS = 6
        private const val MILLIS = 1000
    }

    override fun execute(): Long? {
        return try {
            // Milliseconds divided by 1000 give seconds; getTime is treated as seconds too, since
            // the difference is multiplied back by 1000.
            val localTime = networkTimeProtocolRepository.getLocalCurrentTimeMillis() / MILLIS
            if (isOpenAutoDateTime()) {
                Timber.d("(AuthModule) Local Time : $localTime")
                localTime
            } else {
                val ntpTime = networkTimeProtocolRepository.getTime()
                Timber.d("(AuthModule) Server Time : $ntpTime")

                val diffMilli = (ntpTime - localTime) * MILLIS
                val diffHour = TimeUnit.MILLISECONDS.toHours(diffMilli)

                Timber.d("(AuthModule) diffHour : $diffHour")
                // The difference is signed and truncated: NTP 5h59m ahead gives 5 and passes, and
                // a device clock running ahead always passes.
                if (diffHour < MAX_DIFF_HOURS) {
                    ntpTime
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            Timber.e("(AuthModule) Exception : $e")
            null
        }
    }

    /**
     * Reads Settings.Global.AUTO_TIME, defaulting to 0 (off) when unset.
     */
    private fun isOpenAutoDateTime(): Boolean {
        return Settings.Global.getInt(
            contextDataProvider.getDataContext().contentResolver,
            Settings.Global.AUTO_TIME,
            0
        ) == 1
    }
}
