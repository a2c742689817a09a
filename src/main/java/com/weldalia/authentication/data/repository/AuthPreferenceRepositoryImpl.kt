/*
 * Persists the authentication settings as key-value preferences through BasePreference, with one
 * private key per property. Every accessor reads or writes the store on each call and keeps
 * nothing in memory, so a getter always reflects the latest save. Missing strings fall back to
 * empty or fixed defaults and missing booleans to false. configsModel, configMap and
 * analyticsModel are kept as Gson JSON text. Some getters are derived from others: scope falls
 * back to configsModel when nothing usable is stored, and rootPath is mapped from environment.
 */
package com.weldalia.authentication.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.internal.core.preference.BasePreference

@Suppress("TooManyFunctions")
internal class AuthPreferenceRepositoryImpl(
    private val configPrefs: BasePreference
) : AuthPreferenceRepository {

    /**
     * These strings are the stored keys. Renaming one leaves the values already saved under the
     * old key unreachable, and the getter then returns its default.
     */
    companion object {
        private const val AUTH_KEY_IS_FIRST_INSTALL = "auth_key_is_first_install"
        private const val AUTH_KEY_APP_VERSION = "auth_key_app_version"
        private const val AUTH_KEY_ENVIRONMENT = "auth_key_environment"
        private const val AUTH_KEY_COUNTRY = "auth_key_country"
        private const val AUTH_KEY_LOCATION = "auth_key_location"
        private const val AUTH_KEY_LANGUAGE = "auth_key_language"
        private const val AUTH_KEY_DEVICE_ID = "auth_key_device_id"
        private const val AUTH_KEY_CLIENT_ID = "auth_key_client_id"
        private const val AUTH_KEY_CLIENT_SECRET = "auth_key_client_secret"
        private const val AUTH_KEY_FLOW = "auth_key_flow"
        private const val AUTH_KEY_CLIENT_SCHEME = "auth_key_client_scheme"
        private const val AUTH_KEY_CLIENT_CLASS = "auth_key_client_class"
        private const val AUTH_KEY_SCOPE = "auth_key_scope"
        private const val AUTH_KEY_PACKAGE_NAME = "auth_key_package_name"
        private const val AUTH_KEY_ALERT_DATE_TIME = "auth_key_alert_date_time"
        private const val AUTH_KEY_IGNORE_CAMERA =
            "auth_key_ignore_camera_permission"
        private const val AUTH_KEY_IGNORE_STORAGE =
            "auth_key_ignore_storage_permission"
        private const val AUTH_KEY_CONFIGS = "auth_key_configs"
        private const val AUTH_KEY_CONFIGS_MAP = "auth_key_configs_map"
        private const val AUTH_KEY_ANALYTICS = "auth_key_analytics"
        private const val AUTH_KEY_DEBUG = "auth_key_debug"
        private const val AUTH_KEY_DEVICE_MODEL = "auth_key_device_model"
        private const val AUTH_KEY_LOGIN_URL = "auth_key_login_url"
        private const val AUTH_KEY_IP_ADDRESS = "auth_key_ip_address"
        private const val AUTH_KEY_REDIRECT_URI = "auth_key_redirect_uri"
        private const val AUTH_KEY_PARTNER_CODE = "auth_key_partner_code"
    }

    /**
     * Only an absent key gives the production value. A stored empty string comes back as it is and
     * is not replaced.
     */
    override var environment: String
        set(value) = configPrefs.save(AUTH_KEY_ENVIRONMENT, value)
        get() = configPrefs.getValueString(AUTH_KEY_ENVIRONMENT) ?: AuthEnvironment.PRODUCTION.value

    override var clientId: String
        set(value) = configPrefs.save(AUTH_KEY_CLIENT_ID, value)
        get() = configPrefs.getValueString(AUTH_KEY_CLIENT_ID) ?: ""

    override var clientSecret: String
        set(value) = configPrefs.save(AUTH_KEY_CLIENT_SECRET, value)
        get() = configPrefs.getValueString(AUTH_KEY_CLIENT_SECRET) ?: ""

    override var partnerCode: String
        set(value) = configPrefs.save(AUTH_KEY_PARTNER_CODE, value)
        get() = configPrefs.getValueString(AUTH_KEY_PARTNER_CODE) ?: ""

    /**
     * Both a missing value and a blank one, such as "  ", fall back to the same fixed URL. The
     * setter still stores whatever it is given.
     */
    override var redirectUri: String
        set(value) = configPrefs.save(AUTH_KEY_REDIRECT_URI, value)
        get() = configPrefs.getValueString(AUTH_KEY_REDIRECT_URI)
            ?.ifBlank { "https://portal.example" }
            ?: "https://portal.example"

    override var flow: String
        set(value) = configPrefs.save(AUTH_KEY_FLOW, value)
        get() = configPrefs.getValueString(AUTH_KEY_FLOW) ?: ""

    /**
     * A stored blank scope counts as unset. For example, with "" stored and a defaultScope of "a
     * b" in configsModel, the getter returns "a b". If there is no stored config either, it
     * returns "".
     */
    override var scope: String
        set(value) = configPrefs.save(AUTH_KEY_SCOPE, value)
        get() = configPrefs.getValueString(AUTH_KEY_SCOPE)
            .orEmpty().ifBlank { configsModel?.defaultScope.orEmpty() }

    override var clientScheme: String
        set(value) = configPrefs.save(AUTH_KEY_CLIENT_SCHEME, value)
        get() = configPrefs.getValueString(AUTH_KEY_CLIENT_SCHEME) ?: ""

    /**
     * This property is nullable, unlike most here, so a missing key reads as null instead of "".
     */
    override var clientClass: String?
        set(value) = configPrefs.save(AUTH_KEY_CLIENT_CLASS, value)
        get() = configPrefs.getValueString(AUTH_KEY_CLIENT_CLASS)

    override var deviceId: String
        set(value) = configPrefs.save(AUTH_KEY_DEVICE_ID, value)
        get() = configPrefs.getValueString(AUTH_KEY_DEVICE_ID).orEmpty()

    override var deviceModel: String
        set(value) = configPrefs.save(AUTH_KEY_DEVICE_MODEL, value)
        get() = configPrefs.getValueString(AUTH_KEY_DEVICE_MODEL).orEmpty()

    override var location: String
        set(value) = configPrefs.save(AUTH_KEY_LOCATION, value)
        get() = configPrefs.getValueString(AUTH_KEY_LOCATION).orEmpty()

    override var ipAddress: String
        set(value) = configPrefs.save(AUTH_KEY_IP_ADDRESS, value)
        get() = configPrefs.getValueString(AUTH_KEY_IP_ADDRESS).orEmpty()

    /**
     * Only the setter lowercases, so saving "EN" stores and returns "en".
     */
    override var language: String
        set(value) = configPrefs.save(AUTH_KEY_LANGUAGE, value.lowercase())
        get() = configPrefs.getValueString(AUTH_KEY_LANGUAGE).orEmpty()

    override var country: String
        set(value) = configPrefs.save(AUTH_KEY_COUNTRY, value)
        get() = configPrefs.getValueString(AUTH_KEY_COUNTRY).orEmpty()

    override var packageName: String
        set(value) = configPrefs.save(AUTH_KEY_PACKAGE_NAME, value)
        get() = configPrefs.getValueString(AUTH_KEY_PACKAGE_NAME).orEmpty()

    /**
     * This is recomputed from environment on every read. An unset environment reads as production
     * and lands in the else branch, as does any value that is not staging or alpha.
     */
    override val rootPath: String
        get() = when (environment) {
            AuthEnvironment.STAGING.value -> ".TrueID-staging/"
            AuthEnvironment.ALPHA.value -> ".TrueID-alpha/"
            else -> ".TrueID/"
        }

    override var isFirstInstall: Boolean
        set(value) = configPrefs.save(AUTH_KEY_IS_FIRST_INSTALL, value)
        get() = configPrefs.getValueBoolean(AUTH_KEY_IS_FIRST_INSTALL, false)

    override var appVersion: String
        set(value) = configPrefs.save(AUTH_KEY_APP_VERSION, value)
        get() = configPrefs.getValueString(AUTH_KEY_APP_VERSION).orEmpty()

    /**
     * All keys go through the one shared BasePreference, and any key that is missing afterwards
     * reads back as its getter's default.
     */
    override fun clear() {
        configPrefs.clear()
    }

    override var alertDateTime: Boolean
        set(value) = configPrefs.save(AUTH_KEY_ALERT_DATE_TIME, value)
        get() = configPrefs.getValueBoolean(AUTH_KEY_ALERT_DATE_TIME, false)

    override var isIgnoreCamera: Boolean
        set(value) = configPrefs.save(AUTH_KEY_IGNORE_CAMERA, value)
        get() = configPrefs.getValueBoolean(AUTH_KEY_IGNORE_CAMERA, false)

    override var isIgnoreStorage: Boolean
        set(value) = configPrefs.save(AUTH_KEY_IGNORE_STORAGE, value)
        get() = configPrefs.getValueBoolean(AUTH_KEY_IGNORE_STORAGE, false)

    /**
     * Saving null makes Gson write the text "null", and that text reads back as null.
     */
    override var configsModel: ConfigsModel?
        set(value) = configPrefs.save(AUTH_KEY_CONFIGS, Gson().toJson(value))
        get() {
            // Each read parses the JSON again and returns a new object. If nothing is stored, the
            // empty string makes Gson return null. Changing the returned object does not persist
            // the change unless it is assigned back.
            return Gson()
                .fromJson(configPrefs.getValueString(AUTH_KEY_CONFIGS).orEmpty(), ConfigsModel::class.java)
        }

    /**
     * Edits to the returned map are lost unless the map is assigned back, because every read
     * rebuilds it from the stored JSON.
     */
    override var configMap: MutableMap<String, ConfigsModel>?
        set(value) = configPrefs.save(AUTH_KEY_CONFIGS_MAP, Gson().toJson(value))
        get() {
            // The TypeToken keeps the generic value type. Without it, Gson would build the map
            // values as its own generic maps instead of ConfigsModel instances.
            val type = object : TypeToken<MutableMap<String, ConfigsModel>>() {}.type
            return Gson()
                .fromJson(configPrefs.getValueString(AUTH_KEY_CONFIGS_MAP).orEmpty(), type)
        }

    /**
     * This round-trips through JSON in the same way as configsModel, and it returns null when the
     * key is empty or missing.
     */
    override var analyticsModel: AnalyticsModel?
        set(value) = configPrefs.save(AUTH_KEY_ANALYTICS, Gson().toJson(value))
        get() {
            return Gson()
                .fromJson(configPrefs.getValueString(AUTH_KEY_ANALYTICS).orEmpty(), AnalyticsModel::class.java)
        }

    override var isDebug: Boolean
        set(value) = configPrefs.save(AUTH_KEY_DEBUG, value)
        get() = configPrefs.getValueBoolean(AUTH_KEY_DEBUG, false)

    /**
     * This is nullable like clientClass, so an unset URL is null rather than empty.
     */
    override var loginUrl: String?
        set(value) = configPrefs.save(AUTH_KEY_LOGIN_URL, value)
        get() = configPrefs.getValueString(AUTH_KEY_LOGIN_URL)
}
