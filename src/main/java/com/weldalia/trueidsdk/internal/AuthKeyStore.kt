/*
 * Stores session values in a KeyValueStore under fixed keys and keeps the profile as Gson JSON
 * text. Avatar URL and phone are not stored separately; they are read from the decoded profile on
 * each call.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ProfileModel

class AuthKeyStore(private val sessionPrefs: KeyValueStore) : ProfileStore {

    /**
     * Returns the value stored under the access key; setName writes the same key.
     */
    override fun getName(): String? {
        return sessionPrefs.getString(AUTH_KEY_ACCESS)
    }

    override fun setName(value: String?) {
        sessionPrefs.putString(AUTH_KEY_ACCESS, value)
    }

    override fun getEmail(): String? {
        return sessionPrefs.getString(AUTH_KEY_REFRESH)
    }

    override fun setEmail(value: String?) {
        sessionPrefs.putString(AUTH_KEY_REFRESH, value)
    }

    /**
     * Returns 0 when nothing is stored, because the store's getInt uses that default.
     */
    override fun getAge(): Int {
        return sessionPrefs.getInt(AUTH_KEY_EXPIRE_IN)
    }

    override fun setAge(value: Int) {
        sessionPrefs.putInt(AUTH_KEY_EXPIRE_IN, value)
    }

    override fun getProfile(): ProfileModel? {
        val strProfile = sessionPrefs.getString(AUTH_KEY_PROFILE)
        // Gson returns null for null input, so a missing profile yields null; malformed JSON makes
        // fromJson throw.
        return Gson().fromJson(strProfile, ProfileModel::class.java)
    }

    override fun setProfile(value: ProfileModel?) {
        // A null profile is written as the text null, which getProfile later parses back to null.
        val json = Gson().toJson(value)
        sessionPrefs.putString(AUTH_KEY_PROFILE, json)
    }

    override fun getAvatarUrl(): String? {
        return getProfile()?.payload?.sub
    }

    override fun getPhone(): String? {
        return getProfile()?.more?.loginByAccount
    }

    override fun setOptIn(value: Boolean) {
        sessionPrefs.putBoolean(AUTH_KEY_VALIDATE_PROCESS, value)
    }

    override fun isRegisterTrueMoney(): Boolean {
        return sessionPrefs.getBoolean(AUTH_KEY_REGISTER_TRUEMONEY, false)
    }

    override fun setRegisterTrueMoney(value: Boolean) {
        sessionPrefs.putBoolean(AUTH_KEY_REGISTER_TRUEMONEY, value)
    }

    /**
     * The keys are gone when onClear runs; the validate-process flag is left in place.
     */
    override fun setOnUpdated(onClear: () -> Unit) {
        sessionPrefs.remove(AUTH_KEY_ACCESS)
        sessionPrefs.remove(AUTH_KEY_EXPIRE_IN)
        sessionPrefs.remove(AUTH_KEY_PROFILE)
        sessionPrefs.remove(AUTH_KEY_REFRESH)
        sessionPrefs.remove(AUTH_KEY_REGISTER_TRUEMONEY)
        onClear()
    }

    companion object {
        private const val AUTH_KEY_ACCESS = "auth_key_access"
        private const val AUTH_KEY_EXPIRE_IN = "auth_key_expire_in"
        private const val AUTH_KEY_REFRESH = "auth_key_refresh"
        private const val AUTH_KEY_REGISTER_TRUEMONEY = "auth_key_register_truemoney"
        private const val AUTH_KEY_PROFILE = "auth_key_profile"
        private const val AUTH_KEY_VALIDATE_PROCESS = "auth_key_validate_process"
    }
}
