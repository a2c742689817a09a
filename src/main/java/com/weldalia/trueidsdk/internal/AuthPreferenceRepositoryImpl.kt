/*
 * Persists the SDK's auth configuration in a key-value store, with one string, boolean or long key
 * per property. Every getter reads the store and every setter writes straight through, with no
 * caching. Most missing strings fall back to DEFAULT_AUTH_KEY_STRING, but environment,
 * redirectUri, scope and errorCode have their own fallbacks. Configs and analytics are stored as
 * Gson JSON and parsed on each read, and scope depends on the parsed configs. Only
 * customSDKSettings is kept in memory.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.CustomSDKSettings
import timber.log.Timber

internal class AuthPreferenceRepositoryImpl(private val configPrefs: KeyValueStore) : AuthPreferenceRepository {

	/**
	 * Storage keys: renaming one orphans any value already saved under the old key.
	 */
	companion object {
		const val KEY_SHOW_CAMERA_PERMISSION: String = "auth_key_ignore_camera_permission"
		const val KEY_AUTHENTICATION_KEY_SCOPE = "auth_key_scope"
		const val KEY_AUTHENTICATION_KEY_SCHEME = "auth_key_client_scheme"
		const val KEY_AUTHENTICATION_KEY_ENV = "auth_key_environment"
		const val KEY_AUTHENTICATION_KEY_ID = "auth_key_client_id"
		const val KEY_AUTHENTICATION_KEY_SECRET = "auth_key_client_secret"
		const val KEY_PARTNER_CODE = "auth_key_partner_code"
		const val KEY_ERROR_CODE = "auth_key_error_code"
		const val KEY_REDIRECT = "auth_key_redirect_uri"
		const val KEY_LOGIN_URL = "auth_key_login_url"
		const val KEY_LOCATION = "auth_key_location"
		const val KEY_LANGUAGE = "auth_key_language"
		const val KEY_FLOW = "auth_key_flow"
		const val KEY_IP_ADDRESS = "auth_key_ip_address"
		const val KEY_CONFIGS = "auth_key_configs"
		const val KEY_APP_NAME = "auth_key_app_name"
		const val KEY_CLIENT_CLASS = "auth_key_client_class"
		const val KEY_COUNTRY = "auth_key_country"
		const val KEY_PACKAGE = "auth_key_package_name"
		const val KEY_LAST_JWKS_LOADED_TIME = "auth_key_last_jwk_loaded_time"
		const val KEY_LAST_CONFIG_LOADED_TIME = "auth_key_last_config_loaded_time"
		const val KEY_ERROR_CODE_LOADED_TIME = "auth_key_last_error_code_loaded_time"
		const val KEY_ANALYTICS_LOADED_TIME = "auth_key_last_analytics_loaded_time"
		const val KEY_LAST_JWKS_CACHED_TIME_MS = "auth_key_last_jwk_cached_time_ms"
		const val KEY_LAST_CONFIG_CACHED_TIME_MS = "auth_key_last_config_cached_time_ms"
		const val KEY_ANALYTICS = "auth_key_analytics"
		/**
		 * Returned by redirectUri when the stored value is blank.
		 */
		const val PRODUCTION_URL: String = "https://home.example"
		/**
		 * Fallback for errorCode when nothing is stored, written as an empty JSON object.
		 */
		const val DEFAULT_ERROR_MESSAGE: String = "{}"
		const val DEFAULT_AUTH_KEY_STRING: String = ""
	}

	override var environment: String
		get() {
			// Only a missing key triggers the warning and the PRODUCTION fallback; a stored blank
			// string is returned as it is.
			return configPrefs.getString(KEY_AUTHENTICATION_KEY_ENV) ?: run {
				Timber.w("The application environment is not set correctly\nPlease define your environment by add trueid_client_environment in values/strings.xml")
				AuthEnvironment.PRODUCTION.value
			}
		}
		set(value) {
			configPrefs.putString(KEY_AUTHENTICATION_KEY_ENV, value)
		}

	override var clientId: String
		get() {
			return configPrefs.getString(KEY_AUTHENTICATION_KEY_ID) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_AUTHENTICATION_KEY_ID, value)
		}

	override var clientSecret: String
		get() {
			return configPrefs.getString(KEY_AUTHENTICATION_KEY_SECRET) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_AUTHENTICATION_KEY_SECRET, value)
		}

	override var partnerCode: String?
		get() {
			return configPrefs.getString(KEY_PARTNER_CODE)
		}
		set(value) {
			configPrefs.putString(KEY_PARTNER_CODE, value)
		}

	override var redirectUri: String
		get() {
			val redirect = configPrefs.getString(KEY_REDIRECT) ?: DEFAULT_AUTH_KEY_STRING
			// Unlike environment, a value made only of whitespace also falls back here, e.g. a
			// stored "  " returns PRODUCTION_URL.
			return if (redirect.isBlank()) PRODUCTION_URL else redirect
		}
		set(value) {
			configPrefs.putString(KEY_REDIRECT, value)
		}

	override var flow: String
		get() {
			return configPrefs.getString(KEY_FLOW) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_FLOW, value)
		}

	override var scope: String
		get() {
			val scope = configPrefs.getString(KEY_AUTHENTICATION_KEY_SCOPE) ?: DEFAULT_AUTH_KEY_STRING
			// A blank stored scope defers to the configs' defaultScope, which means parsing the
			// configs JSON. If configs or its defaultScope is null, DEFAULT_AUTH_KEY_STRING is
			// returned. Setting scope to blank therefore hands the choice back to configs.
			return if (scope.isBlank()) configs?.defaultScope ?: DEFAULT_AUTH_KEY_STRING else scope
		}
		set(value) {
			configPrefs.putString(KEY_AUTHENTICATION_KEY_SCOPE, value)
		}

	override var clientScheme: String
		get() {
			return configPrefs.getString(KEY_AUTHENTICATION_KEY_SCHEME) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_AUTHENTICATION_KEY_SCHEME, value)
		}

	override var clientClass: String?
		get() {
			return configPrefs.getString(KEY_CLIENT_CLASS)
		}
		set(value) {
			configPrefs.putString(KEY_CLIENT_CLASS, value)
		}

	override var location: String
		get() {
			return configPrefs.getString(KEY_LOCATION) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_LOCATION, value)
		}

	override var ipAddress: String
		get() {
			return configPrefs.getString(KEY_IP_ADDRESS) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_IP_ADDRESS, value)
		}

	override var language: String
		get() {
			return configPrefs.getString(KEY_LANGUAGE) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			// Stored lowercased, so setting "TH" reads back as "th".
			configPrefs.putString(KEY_LANGUAGE, value.lowercase())
		}

	override var country: String
		get() {
			return configPrefs.getString(KEY_COUNTRY) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_COUNTRY, value)
		}

	/**
	 * Write-only in this class: no getter here reads KEY_PACKAGE.
	 */
	override fun setPackageName(value: String) {
		configPrefs.putString(KEY_PACKAGE, value)
	}

	override var appName: String
		get() {
			return configPrefs.getString(KEY_APP_NAME) ?: DEFAULT_AUTH_KEY_STRING
		}
		set(value) {
			configPrefs.putString(KEY_APP_NAME, value)
		}

	override var ignoreCameraPermission: Boolean
		get() {
			// Defaults to false when never set.
			return configPrefs.getBoolean(KEY_SHOW_CAMERA_PERMISSION, false)
		}
		set(value) {
			configPrefs.putBoolean(KEY_SHOW_CAMERA_PERMISSION, value)
		}

	override var configs: ConfigsModel?
		get() {
			val configStore = configPrefs.getString(KEY_CONFIGS) ?: DEFAULT_AUTH_KEY_STRING
			// Parsed with a new Gson instance on every access, so each read returns a fresh
			// object. Changes to that object are not saved until configs is assigned again.
			return Gson().fromJson(configStore, ConfigsModel::class.java)
		}
		set(value) {
			// Serializes the whole model; assigning null stores Gson's JSON null.
			configPrefs.putString(KEY_CONFIGS, Gson().toJson(value))
		}

	override var analytics: AnalyticsModel?
		get() {
			val analytic = configPrefs.getString(KEY_ANALYTICS) ?: DEFAULT_AUTH_KEY_STRING
			// Follows the same pattern as configs: each read gives a fresh AnalyticsModel, saved
			// only by reassigning analytics.
			return Gson().fromJson(analytic, AnalyticsModel::class.java)
		}
		set(value) {
			configPrefs.putString(KEY_ANALYTICS, Gson().toJson(value))
		}

	override var errorCode: String
		get() {
			return configPrefs.getString(KEY_ERROR_CODE) ?: DEFAULT_ERROR_MESSAGE
		}
		set(value) {
			configPrefs.putString(KEY_ERROR_CODE, value)
		}

	override var loginUrl: String?
		get() {
			return configPrefs.getString(KEY_LOGIN_URL)
		}
		set(value) {
			configPrefs.putString(KEY_LOGIN_URL, value)
		}

	/**
	 * Held only in memory, so each new instance starts with a default CustomSDKSettings and the
	 * value is never written to configPrefs.
	 */
	override var customSDKSettings: CustomSDKSettings = CustomSDKSettings()

	/**
	 * The timestamp accessors pass straight through to getLong and putLong; the value for a
	 * never-written key is decided by KeyValueStore.
	 */
	override var lastJwkCachedTimeMs: Long
		get() {
			return configPrefs.getLong(KEY_LAST_JWKS_CACHED_TIME_MS)
		}
		set(value) {
			configPrefs.putLong(KEY_LAST_JWKS_CACHED_TIME_MS, value)
		}

	override var lastConfigCachedTimeMs: Long
		get() {
			return configPrefs.getLong(KEY_LAST_CONFIG_CACHED_TIME_MS)
		}
		set(value) {
			configPrefs.putLong(KEY_LAST_CONFIG_CACHED_TIME_MS, value)
		}

	override var lastJwkLoadedTime: Long
		get() {
			return configPrefs.getLong(KEY_LAST_JWKS_LOADED_TIME)
		}
		set(value) {
			configPrefs.putLong(KEY_LAST_JWKS_LOADED_TIME, value)
		}

	override var lastConfigLoadedTime: Long
		get() {
			return configPrefs.getLong(KEY_LAST_CONFIG_LOADED_TIME)
		}
		set(value) {
			configPrefs.putLong(KEY_LAST_CONFIG_LOADED_TIME, value)
		}

	override var lastErrorCodeLoadedTime: Long
		get() {
			return configPrefs.getLong(KEY_ERROR_CODE_LOADED_TIME)
		}
		set(value) {
			configPrefs.putLong(KEY_ERROR_CODE_LOADED_TIME, value)
		}

	override var lastAnalyticsLoadedTime: Long
		get() {
			return configPrefs.getLong(KEY_ANALYTICS_LOADED_TIME)
		}
		set(value) {
			configPrefs.putLong(KEY_ANALYTICS_LOADED_TIME, value)
		}
}
