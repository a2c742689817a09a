/*
 * Contract for reading, writing and removing silent-login token strings by key.
 */
package com.weldalia.authentication.data.repository

public interface AccountManagerRepository {
    public fun getSilentToken(key: String): String
    public fun setSilentToken(key: String, params: String)
    public fun deleteAllSilentToken()
    public fun deleteSilentToken(key: String)
}
