/*
 * Turns a named flag with a success bit into an analytics event and sends it. setFlag looks up the
 * name in the tracker's action JSON and parses the matching entry into an AnalyticActionModel. It
 * then builds an Events from the tracker's category, the entry's name and a label, and sends it
 * through the EventsChannel. An empty action, an unknown name or a parse failure means no event is
 * sent.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.AnalyticActionModel
import com.weldalia.authentication.domain.model.Events

import org.json.JSONObject

internal class BroadcastAnalyticEventHandler(
    private val analyticsModelRepository: AnalyticsTracker,
    private val broadcastAnalyticsEventRepository: EventsChannel
) : FlagSetter {
    override fun setFlag(name: String, isSucess: Boolean) {
        buildEvents(
            findAction(name), analyticsModelRepository.analyticsModel.category.orEmpty(), isSucess
        )?.let {
            broadcastAnalyticsEventRepository.sendEvents(it)
        }
    }

    private fun findAction(name: String): AnalyticActionModel? {
        try {
            // The action text is a JSON object keyed by flag name. Each entry has a name and
            // optional reason and status_code arrays.
            val action: String = analyticsModelRepository.analyticsModel.action.orEmpty()
            if (action.isEmpty()) return null

            return JSONObject(action).let { jobj ->
                if (jobj.has(name)) {
                    jobj.getJSONObject(name).let {
                        AnalyticActionModel(
                            reason = it.parseReasons(),
                            statusCode = it.parseStatusCodes(),
                            name = it.getString("name")
                        )
                    }
                } else {
                    null
                }
            }
        } catch (ex: Exception) {
            // Parse errors are reported and fall through to null, so setFlag sends nothing.
            AuthErrorReporter.recordExceptionWithAttribute(ex, "BroadcastAnalyticEventUseCaseImpl", "manualFindAction")
        }
        return null
    }

    private fun JSONObject.parseStatusCodes(): ArrayList<AnalyticActionModel.StatusCode> {
        val statusCodes = ArrayList<AnalyticActionModel.StatusCode>()
        optJSONArray("status_code")?.let { array ->
            for (i in 0 until array.length()) {
                array.getJSONObject(i).let { statusCodeObject ->
                    statusCodeObject.toString().let {
                        // Each element is turned back into JSON text so that Gson can map it onto
                        // StatusCode.
                        Gson().fromJson(it, AnalyticActionModel.StatusCode::class.java)
                    }.let { statusCodes.add(it) }
                }
            }
        }
        return statusCodes
    }

    private fun JSONObject.parseReasons(): ArrayList<String> {
        val reasons = ArrayList<String>()
        optJSONArray("reason")?.let { array ->
            for (i in 0 until array.length()) {
                reasons.add(array.getString(i))
            }
        }
        return reasons
    }

    private fun buildEvents(action: AnalyticActionModel?, category: String, isSucess: Boolean): Events? {
        if (action == null) {
            return null
        }
        val actionTransaction: String = action.name
        val reason: List<String> = action.reason
        val statusCode: List<AnalyticActionModel.StatusCode> = action.statusCode
        var label = ""

        // Reasons set the label only when there are no status codes, and status codes only when
        // there are no reasons. If both or neither are present, the label stays empty but the
        // event is still sent.
        if (reason.isNotEmpty() && statusCode.isEmpty()) {
            label = pickReason(reason, isSucess)
        } else if (reason.isEmpty() && statusCode.isNotEmpty()) {
            label = formatStatusCode(statusCode, isSucess)
        }
        return Events(category, actionTransaction, label)
    }

    /**
     * With two or more entries, index 0 is the success label and index 1 the failure label; a
     * single entry serves both. For example, ["ok","fail"] with isSucess false gives "fail".
     */
    private fun pickReason(reason: List<String>, isSucess: Boolean) = if (reason.size > 1) {
        if (isSucess) reason[0] else reason[1]
    } else reason[0]

    /**
     * Uses the same index choice as pickReason, joined as code,message. For example, a lone entry
     * with code 200 and message OK gives "200,OK".
     */
    private fun formatStatusCode(statusCode: List<AnalyticActionModel.StatusCode>, isSucess: Boolean) =
        if (statusCode.size > 1) {
            val code = if (isSucess) statusCode[0].code else statusCode[1].code
            val message = if (isSucess) statusCode[0].message else statusCode[1].message
            "$code,$message"
        } else {
            "${statusCode[0].code},${statusCode[0].message}"
        }
}
