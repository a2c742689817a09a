/*
 * Parses a raw configuration JSON into a ConfigsModel, stores it in the preference repository and
 * returns it on request, reporting failures instead of throwing them. setConfigUrl runs
 * parseConfigs, which builds one flat object from a copy of the identity object plus selected sdk,
 * qr and partner entries. It also gathers base URLs from the string values of identity and partner
 * into a whitelist, and Gson maps the result onto the model. getConfigs never returns null: with
 * nothing stored it hands back a default model.
 */
package com.weldalia.trueidsdk.internal

import androidx.core.util.PatternsCompat
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ConfigsModel
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

internal class ConfigsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : ConfigsModelRepository {

    companion object {
        const val CONFIG_KEY_SDK = "sdk"
        const val CONFIG_KEY_IDENTITY = "identity"
        const val CONFIG_KEY_PARTNER = "partner"
        const val CONFIG_KEY_QR = "qr"
        const val CONFIG_KEY_SCANNER = "scanner"
        const val CONFIG_KEY_WHITELIST_URL = "whitelist_url"
    }

    private val gson = Gson()

    /**
     * Any exception from parsing or storing is reported and swallowed, so the configs stored
     * before stay in place.
     */
    override fun setConfigUrl(strJson: String) {
        try {
            val model = parseConfigs(strJson)
            authPreferenceRepository.configs = model
        } catch (e: Exception) {
            AuthErrorReporter.recordException(
                Exception(e),
                mapOf(
                    "Key" to "ConfigsModelRepository",
                    "Value" to "ConfigsModelRepository saveConfigs() failed",
                ),
            )
        }
    }

    override fun getConfigs(): ConfigsModel {
        // The default model is not saved, so every call made while nothing is stored reports
        // again.
        return authPreferenceRepository.configs ?: ConfigsModel().also {
            AuthErrorReporter.recordException(
                Exception("NULL"),
                mapOf(
                    "Key" to "ConfigsModelRepository",
                    "Value" to "getConfigs() is empty model",
                ),
            )
        }
    }

    private fun parseConfigs(strJson: String): ConfigsModel {
        val jsonObject = JSONObject(strJson)
        val whitelistUrls = mutableListOf<String>()

        // The identity object is copied through its string form, so the puts below never touch
        // jsonObject; with no identity object the result starts empty.
        val objectItem = jsonObject.optJSONObject(CONFIG_KEY_IDENTITY)
            ?.also { whitelistUrls.addAll(getWhitelistUrls(it)) }
            ?.let { identityObject -> JSONObject(identityObject.toString()) }
            ?: JSONObject()

        // optString gives an empty string when "sc" is absent, so an sdk object without it still
        // writes an empty sc.
        jsonObject.optJSONObject(CONFIG_KEY_SDK)
            ?.optString("sc")
            ?.let { sc -> objectItem.put("sc", sc) }

        jsonObject.optJSONObject(CONFIG_KEY_QR)
            ?.optJSONObject(CONFIG_KEY_SCANNER)
            ?.also { scanner -> objectItem.put(CONFIG_KEY_SCANNER, scanner) }

        jsonObject.optJSONObject(CONFIG_KEY_PARTNER)
            ?.also { packageStoreObject ->
                objectItem.put(CONFIG_KEY_PARTNER, packageStoreObject)
                whitelistUrls.addAll(getWhitelistUrls(packageStoreObject))
            }

        // Identity URLs come first and partner URLs after them; each group is sorted and
        // deduplicated on its own, but not across the two groups.
        objectItem.put(CONFIG_KEY_WHITELIST_URL, JSONArray(whitelistUrls))

        return gson.fromJson(objectItem.toString(), ConfigsModel::class.java)
    }

    private fun getWhitelistUrls(jsonObject: JSONObject): List<String> {
        // Only scalar values count: nested arrays, objects and JSON null become null and are
        // dropped by mapNotNull, while repeated values survive until distinct.
        return jsonObject.keys().asSequence().associateWith {
            when (val value = jsonObject.get(it)) {
                is JSONArray -> null
                is JSONObject -> null
                JSONObject.NULL -> null
                else -> value.toString()
            }
        }
            .values
            .mapNotNull { getBaseUrl(it) }
            .distinct()
            .filter { baseUrl -> PatternsCompat.WEB_URL.matcher(baseUrl).matches() }
            .sorted()
    }

    private fun getBaseUrl(urlString: String?): String? {
        urlString?.let {
            try {
                if (it.startsWith(prefix = "http://", ignoreCase = true) ||
                    it.startsWith(prefix = "https://", ignoreCase = true)
                ) {
                    return URL(it).let { url ->
                        return "${url.protocol}://${url.authority}"
                    }
                } else {
                    return null
                }
            } catch (e: Exception) {
                // A malformed URL is reported and skipped, so one bad value does not fail the
                // whole parse.
                AuthErrorReporter.recordExceptionWithAttribute(e, "ConfigsModelRepositoryImpl", "getBaseUrl")
                return null
            }
        }
        return null
    }
}
