/*
 * Turns a raw JSON config string into a ConfigsModel that is stored in and read back from
 * AuthPreferenceRepository. setConfigUrl parses the string with mapConfig and saves the result.
 * The saved model is the "identity" object plus the sdk "sc" value, the qr "scanner" object, the
 * "partner" object and a combined whitelist of base URLs. Any parse failure is reported through
 * AuthErrorReporter and leaves the stored model unchanged. getConfigs returns the stored model, or
 * a default one when nothing is stored.
 */
package com.weldalia.authentication.data.repository

import androidx.core.util.PatternsCompat
import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.trueidsdk.internal.AuthErrorReporter
import com.weldalia.trueidsdk.internal.ConfigsModelRepository
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

internal class ConfigsModelRepositoryImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
) : ConfigsModelRepository {

    private val gson = Gson()

    override fun setConfigUrl(strJson: String) {
        // Any exception from JSON parsing or Gson mapping is caught here, so the previously stored
        // model is kept.
        try {
            authPreferenceRepository.configsModel = mapConfig(strJson)
        } catch (exception: Exception) {
            val handlingExceptionMap = mapOf(
                "Key" to "ConfigsModelRepository",
                "Value" to "ConfigsModelRepository saveConfigs() failed",
            )
            AuthErrorReporter.record(Exception(exception), handlingExceptionMap)
        }
    }

    private fun mapConfig(strJson: String): ConfigsModel {
        val srcJson = JSONObject(strJson)
        val whiteListUrl = arrayListOf<String>()
        // The identity object is re-parsed from its text, so later puts on configJson leave
        // srcJson untouched; a missing identity starts from an empty object.
        val configJson = srcJson.optJSONObject(KEY_IDENTITY)?.run {
            whiteListUrl.addAll(whitelistUrl)
            JSONObject(toString())
        } ?: JSONObject()

        srcJson.optJSONObject(KEY_SDK)?.optString(KEY_SC)?.let { sc ->
            configJson.put(KEY_SC, sc)
        }
        srcJson.optJSONObject(KEY_QR)?.optJSONObject(KEY_SCANNER)?.let {
            configJson.put(KEY_SCANNER, it)
        }

        // Partner URLs are appended after the identity URLs; distinct and sorted run only inside
        // each list, so a host found in both appears twice.
        srcJson.optJSONObject(KEY_PARTNER)?.let { partnerJson ->
            configJson.put(KEY_PARTNER, partnerJson)
            whiteListUrl.addAll(partnerJson.whitelistUrl)
        }

        // Overwrites any "whitelist_url" key copied from identity with the collected list.
        configJson.put(KEY_WHITELIST_URL, JSONArray(whiteListUrl))
        return gson.fromJson(configJson.toString(), ConfigsModel::class.java)
    }

    override fun getConfigs(): ConfigsModel {
        // The fallback model is only returned, not saved, so each call without a stored model
        // reports again.
        return authPreferenceRepository.configsModel ?: run {
            val handlingExceptionMap = mapOf(
                "Key" to "ConfigsModelRepository",
                "Value" to "getConfigs() is empty model",
            )
            AuthErrorReporter.record(Exception("NULL"), handlingExceptionMap)
            ConfigsModel()
        }
    }

    // Sorted, distinct base URLs (scheme + authority) of this object's plain string values
    private val JSONObject.whitelistUrl: List<String>
        get() {
            return this.keys().asSequence().associateWith {
                val jsonData = this.get(it)
                if (jsonData is JSONArray || jsonData is JSONObject || jsonData == JSONObject.NULL) {
                    null
                } else {
                    jsonData.toString()
                }
            }.values.mapNotNull {
                getBaseUrl(it)
            }.distinct().filter {
                PatternsCompat.WEB_URL.matcher(it).matches()
            }.sorted()
        }

    private fun getBaseUrl(stringUrl: String?): String? {
        return if (stringUrl != null &&
            (stringUrl.startsWith("http://", true) || stringUrl.startsWith("https://", true))
        ) {
            try {
                val url: URL = URL(stringUrl)
                url.protocol + "://" + url.authority
            } catch (exception: Exception) {
                AuthErrorReporter.record(
                    exception,
                    "ConfigsModelRepositoryImpl",
                    "getBaseUrl",
                )
                null
            }
        } else {
            null
        }
    }

    companion object {
        private const val KEY_WHITELIST_URL = "whitelist_url"
        private const val KEY_IDENTITY = "identity"
        private const val KEY_SDK = "sdk"
        private const val KEY_SC = "sc"
        private const val KEY_QR = "qr"
        private const val KEY_SCANNER = "scanner"
        private const val KEY_PARTNER = "partner"
    }
}
