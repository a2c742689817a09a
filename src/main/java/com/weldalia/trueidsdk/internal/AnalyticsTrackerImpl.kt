/*
 * Parses an analytics JSON document into an AnalyticsModel saved in preferences, and reads that
 * model back with an empty model as the fallback. track expects a top-level "Screens" object and
 * an "Events" → "Account" object that holds an "Action" object and a "Category" string. The first
 * two are stored as JSON text and the category as a plain string.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.AnalyticsModel
import org.json.JSONObject

internal class AnalyticsTrackerImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : AnalyticsTracker {

    companion object {}

    override fun track(json: String) {
        // A missing key or wrong type makes org.json throw. The catch reports it and returns
        // without saving, so whatever model was stored before stays.
        try {
            val mJsonObject = JSONObject(json).getJSONObject("Screens")
            val mJsonObjectEventAction = JSONObject(json)
                .getJSONObject("Events")
                .getJSONObject("Account")
                .getJSONObject("Action")
            val mJsonObjectEventCategory = JSONObject(json)
                .getJSONObject("Events")
                .getJSONObject("Account")
                .getString("Category")

            val analyticsModel = AnalyticsModel().apply {
                screens = mJsonObject.toString()
                action = mJsonObjectEventAction.toString()
                category = mJsonObjectEventCategory
            }

            authPreferenceRepository.analytics = analyticsModel
        } catch (e: Exception) {
            AuthErrorReporter.recordException(
                Exception(e),
                mapOf(
                    "Key" to "AnalyticsModelRepository",
                    "Value" to "AnalyticsModelRepository saveAnalyticsModel() failed",
                )
            )
        }
    }

    override fun getAnalyticsModel(): AnalyticsModel {
        val analyticsModel = authPreferenceRepository.analytics ?: run {
            AuthErrorReporter.recordException(
                Exception("NULL"),
                mapOf(
                    "Key" to "AnalyticsModelRepository",
                    "Value" to "getAnalyticsModel() is empty model",
                )
            )
            AnalyticsModel()
        }
        return analyticsModel
    }
}
