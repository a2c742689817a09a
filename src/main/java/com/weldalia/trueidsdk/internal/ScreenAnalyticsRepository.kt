/*
 * Turns a raw screen name into a Screens value and sends it on the screens channel. The name is
 * looked up as a key in a JSON object held in the analytics config; a matching value replaces the
 * name, otherwise the raw name is sent as is.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.Screens
import org.json.JSONObject

class ScreenAnalyticsRepository(
    private val analyticsModelRepository: AnalyticsTracker,
    private val broadcastAnalyticsScreenRepository: ScreensChannel
):EventTracker {

    override fun trackEvent(screenName: String){
        val screens = resolveScreen(screenName)
        broadcastAnalyticsScreenRepository.sendScreen(screens)
    }

    private fun resolveScreen(screen: String): Screens {
        val configScreens = analyticsModelRepository.analyticsModel.screens
        if (configScreens.isNullOrEmpty()) {
            return Screens(screen)
        } else {
            // With config {"home":"Home Screen"}, "home" becomes "Home Screen" and "cart" stays
            // "cart". Malformed config JSON makes the JSONObject constructor throw, and nothing
            // here catches it.
            val jsonScreensJson = JSONObject(configScreens)
            return if (jsonScreensJson.has(screen)) {
                Screens(jsonScreensJson.getString(screen))
            } else {
                Screens(screen)
            }
        }
    }
}
