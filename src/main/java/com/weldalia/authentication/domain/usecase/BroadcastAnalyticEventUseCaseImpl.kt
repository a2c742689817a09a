/*
 * Turns a named app event into an analytics Events record and hands it to the broadcast
 * repository. execute reads the category and a JSON action map from the shared analytics model,
 * and manualFindAction pulls the entry for the event name into an AnalyticActionModel.
 * parserActionToEvent then picks a label from that entry's reason or status-code list according to
 * isSuccess. When the map is empty, lacks the event or cannot be parsed, nothing is broadcast.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.data.broadcast.BroadcastAnalyticsEventRepository
import com.weldalia.authentication.data.repository.AnalyticsModelRepository
import com.weldalia.authentication.domain.model.AnalyticActionModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.logging.AuthLog
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * [BroadcastAnalyticEventUseCase] Impl
 */
@ExperimentalCoroutinesApi
class BroadcastAnalyticEventUseCaseImpl(
    private val analyticsModelRepository: AnalyticsModelRepository,
    private val broadcastAnalyticsEventRepository: BroadcastAnalyticsEventRepository
) : BroadcastAnalyticEventUseCase {

    override fun execute(eventName: String, isSuccess: Boolean) {
        val action: AnalyticActionModel? = manualFindAction(eventName)
        val category: String = analyticsModelRepository.analyticsModel.category
        // A null action (unknown event, empty map or parse failure) returns here, so setEvent is
        // skipped.
        val events: Events = parserActionToEvent(action, category, isSuccess) ?: return

        broadcastAnalyticsEventRepository.setEvent(events)
    }

    private fun manualFindAction(eventName: String): AnalyticActionModel? {

        return try {
            val action: String = analyticsModelRepository.analyticsModel.action
            if (action.isEmpty()) {
                null
            } else {
                // The action string must be a JSON object keyed by event name; each entry needs a
                // "name" string and may hold "reason" and "status_code" arrays.
                val jsonAllAction = JSONObject(action)
                if (jsonAllAction.has(eventName)) {
                    val actionObj: JSONObject = jsonAllAction.getJSONObject(eventName)
                    val listReason: ArrayList<String> = parseReasonList(actionObj)
                    val listStatusCode: ArrayList<AnalyticActionModel.StatusCode> =
                        parseStatusCodeList(actionObj)
                    val name: String = actionObj.getString("name")
                    AnalyticActionModel(name, listReason, listStatusCode)
                } else {
                    null
                }
            }
        } catch (ex: Exception) {
            // Any parse failure, such as malformed JSON, a missing name or a non-object
            // status_code element, is logged and treated as no action.
            AuthLog.recordHandledException(ex,"BroadcastAnalyticEventUseCaseImpl","manualFindAction")
            null
        }
    }

    private fun parseStatusCodeList(actionObj: JSONObject): ArrayList<AnalyticActionModel.StatusCode> {

        val listStatusCode: ArrayList<AnalyticActionModel.StatusCode> = arrayListOf()
        val array: JSONArray? = actionObj.optJSONArray("status_code")
        if (array != null) {
            for (index in 0 until array.length()) {
                // Each element is turned back into JSON text and read by Gson into a StatusCode; a
                // non-object element throws here and lands in manualFindAction's catch.
                val jsonStatusCode: String = array.getJSONObject(index).toString()
                val statusCode: AnalyticActionModel.StatusCode =
                    Gson().fromJson(
                        jsonStatusCode,
                        AnalyticActionModel.StatusCode::class.java
                    )
                listStatusCode.add(statusCode)
            }
        }

        return listStatusCode
    }

    private fun parseReasonList(actionObj: JSONObject): ArrayList<String> {
        val listReason: ArrayList<String> = arrayListOf()
        val array: JSONArray? = actionObj.optJSONArray("reason")
        if (array != null) {
            for (index in 0 until array.length()) {
                listReason.add(array.getString(index))
            }
        }
        return listReason
    }

    private fun parserActionToEvent(
        actionModel: AnalyticActionModel?,
        category: String,
        isSuccess: Boolean
    ): Events? {
        return if (actionModel == null) {
            null
        } else {
            val action: String = actionModel.name
            val reason: ArrayList<String> = actionModel.reason
            val statusCode: ArrayList<AnalyticActionModel.StatusCode> = actionModel.statusCode
            // A label is derived only when exactly one list is filled; both filled or both empty
            // gives an empty label.
            if (reason.size != 0 && statusCode.size == 0) {
                val label: String = getLabelFromReason(reason, isSuccess)
                Events(category, action, label)
            } else if (reason.size == 0 && statusCode.size != 0) {
                val label: String = getLabelFromStatusCode(statusCode, isSuccess)
                Events(category, action, label)
            } else {
                Events(category, action, "")
            }
        }
    }

    private fun getLabelFromReason(reason: List<String>, isSuccessful: Boolean): String {
        val label: String
        // With two or more reasons, index 0 is the success label and index 1 the failure label,
        // e.g. ["ok","fail"] with isSuccessful false gives "fail"; a single reason serves both
        // outcomes.
        if (reason.size > 1) {
            label = if (isSuccessful) {
                reason[0]
            } else {
                reason[1]
            }
        } else {
            label = reason[0]
        }

        return label
    }

    private fun getLabelFromStatusCode(
        statusCode: List<AnalyticActionModel.StatusCode>,
        isSuccessful: Boolean
    ): String {
        // Same convention as reasons: entry 1 only for a failure with at least two codes,
        // otherwise entry 0.
        val index: Int = if (statusCode.size > 1 && !isSuccessful) {
            1
        } else {
            0
        }

        val code: Int? = statusCode[index].code
        val message: String? = statusCode[index].message

        // Null fields print as the text null, e.g. code 401 with no message gives "401,null".
        return "$code,$message"
    }
}
