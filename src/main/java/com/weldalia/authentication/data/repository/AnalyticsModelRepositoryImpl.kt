/*
 * Pulls screen, action and category values out of an analytics JSON string into an AnalyticsModel
 * held by AuthPreferenceRepository, and reads that model back. Both saving and loading report
 * problems through AuthLog rather than throwing, so callers always continue.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.logging.AuthLog
import org.json.JSONObject

internal class AnalyticsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : AnalyticsModelRepository {

    override fun saveAnalyticsModel(json: String) {
        try {
            // Expects Screens at the top level, with Events.Account.Action and
            // Events.Account.Category beneath it. Any missing key or invalid JSON throws and
            // leaves the stored model unchanged. For example,
            // {"Screens":{},"Events":{"Account":{"Action":{},"Category":"c"}}} stores screens
            // "{}", action "{}" and category "c".
            val objectScreen: JSONObject =
                JSONObject(json).getJSONObject(SCREEN)
            val objectAction: JSONObject = JSONObject(json).getJSONObject(
                EVENTS
            ).getJSONObject(ACCOUNT)
                .getJSONObject(ACTION)
            val strCategory: String = JSONObject(json).getJSONObject(
                EVENTS
            ).getJSONObject(ACCOUNT)
                .getString(CATEGORY)

            authPreferenceRepository.analyticsModel =
                AnalyticsModel().apply {
                    screens = objectScreen.toString()
                    action = objectAction.toString()
                    category = strCategory
                }
        } catch (e: Exception) {
            AuthLog.recordHandledException(
                Exception(e),
                mapOf(
                    "Key" to "AnalyticsModelRepository",
                    "Value" to "AnalyticsModelRepository saveAnalyticsModel() failed"
                )
            )
        }
    }

    override fun getAnalyticsModel(): AnalyticsModel {
        // When no model is stored, this returns a fresh AnalyticsModel without saving it, so the
        // report repeats on every such call.
        return authPreferenceRepository.analyticsModel
            ?: AnalyticsModel().also {
                AuthLog.recordHandledException(
                    Exception("NULL"),
                    mapOf(
                        "Key" to "AnalyticsModelRepository",
                        "Value" to "getAnalyticsModel() is empty model"
                    )
                )
            }
    }

    companion object {
        private const val ACCOUNT = "Account"
        private const val ACTION = "Action"
        private const val CATEGORY = "Category"
        private const val EVENTS = "Events"
        private const val SCREEN = "Screens"
    }
}
