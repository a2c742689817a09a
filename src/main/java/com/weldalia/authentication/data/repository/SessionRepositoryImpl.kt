/*
 * Persists the session in a BasePreference store, one key per property, with no in-memory cache,
 * so each getter reads the store and each setter writes straight through. The profile is kept as
 * Gson JSON, and ssoId and loginByAccount are derived from it on every read, re-parsing the JSON
 * each time. removeSession deletes the token, expiry, profile and registration keys, then runs the
 * caller's callback.
 */
package com.weldalia.authentication.data.repository

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.internal.core.preference.BasePreference

internal class SessionRepositoryImpl(
    private val sessionPrefs: BasePreference
) : SessionRepository {

    companion object {
        private const val AUTH_KEY_ROOT_ACCESS = "auth_key_root_access"
        private const val AUTH_KEY_ROOT_REFRESH = "auth_key_root_refresh"
        private const val AUTH_KEY_ACCESS = "auth_key_access"
        private const val AUTH_KEY_REFRESH = "auth_key_refresh"
        private const val AUTH_KEY_EXPIRE_IN = "auth_key_expire_in"
        private const val AUTH_KEY_REGISTER_TMN = "auth_key_register_truemoney"
        private const val AUTH_KEY_PROFILE = "auth_key_profile"
        private const val AUTH_KEY_VALIDATE_PROCESS = "auth_key_validate_process"
    }

    /**
     * AUTH_KEY_VALIDATE_PROCESS is not among the removed keys, so isValidateProcess keeps its
     * value across a clear; onClear runs after all seven removals have been issued.
     */
    override fun removeSession(onClear: () -> Unit) {
        sessionPrefs.remove(AUTH_KEY_ACCESS)
        sessionPrefs.remove(AUTH_KEY_EXPIRE_IN)
        sessionPrefs.remove(AUTH_KEY_PROFILE)
        sessionPrefs.remove(AUTH_KEY_REFRESH)
        sessionPrefs.remove(AUTH_KEY_REGISTER_TMN)
        sessionPrefs.remove(AUTH_KEY_ROOT_ACCESS)
        sessionPrefs.remove(AUTH_KEY_ROOT_REFRESH)
        onClear()
    }

    override var rootAccessToken: String?
        get() = sessionPrefs.getValueString(AUTH_KEY_ROOT_ACCESS)
        set(value) = sessionPrefs.save(AUTH_KEY_ROOT_ACCESS, value)

    override var rootRefreshToken: String?
        get() = sessionPrefs.getValueString(AUTH_KEY_ROOT_REFRESH)
        set(value) = sessionPrefs.save(AUTH_KEY_ROOT_REFRESH, value)

    override var accessToken: String?
        get() = sessionPrefs.getValueString(AUTH_KEY_ACCESS)
        set(value) = sessionPrefs.save(AUTH_KEY_ACCESS, value)

    override var refreshToken: String?
        get() = sessionPrefs.getValueString(AUTH_KEY_REFRESH)
        set(value) = sessionPrefs.save(AUTH_KEY_REFRESH, value)

    override var expireIn: Int
        get() = sessionPrefs.getValueInt(AUTH_KEY_EXPIRE_IN)
        set(value) = sessionPrefs.save(AUTH_KEY_EXPIRE_IN, value)

    /**
     * Reads as false when nothing has been stored under this key.
     */
    override var isRegisterTrueMoney: Boolean
        get() = sessionPrefs.getValueBoolean(AUTH_KEY_REGISTER_TMN, false)
        set(value) = sessionPrefs.save(AUTH_KEY_REGISTER_TMN, value)

    override var profileModel: ProfileModel?
        get() {
            val json = sessionPrefs.getValueString(AUTH_KEY_PROFILE)
            val gson = Gson()
            // When the stored string is null, Gson's fromJson returns null, so an absent profile
            // reads as null instead of throwing.
            return gson.fromJson(json, ProfileModel::class.java)
        }
        set(value) {
            val gson = Gson()
            // Assigning null serializes to the JSON text "null", which the getter reads back as
            // null.
            val json = gson.toJson(value)
            sessionPrefs.save(AUTH_KEY_PROFILE, json)
        }

    /**
     * Null when there is no stored profile or its payload is null; each access parses the profile
     * JSON again.
     */
    override val ssoId: String?
        get() = profileModel?.payload?.sub

    override val loginByAccount: String?
        get() = profileModel?.more?.loginByAccount

    override var isValidateProcess: Boolean
        get() = sessionPrefs.getValueBoolean(AUTH_KEY_VALIDATE_PROCESS, false)
        set(value) = sessionPrefs.save(AUTH_KEY_VALIDATE_PROCESS, value)
}
