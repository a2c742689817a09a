/*
 * Declares the mutable settings, client credentials, device details, configs and analytics model
 * that the authentication code reads and writes through one interface.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel

internal interface AuthPreferenceRepository {

    var environment: String
    var clientId: String
    var clientSecret: String
    var partnerCode: String
    var redirectUri: String
    var flow: String
    var scope: String
    var clientScheme: String
    var clientClass: String?
    var deviceId: String
    var deviceModel: String
    var location: String
    var ipAddress: String
    var language: String
    var country: String
    /**
     * rootPath has no setter, so callers can read it but never assign it, unlike the other
     * properties.
     */
    val rootPath: String
    var packageName: String
    var isFirstInstall: Boolean
    var appVersion: String
    var loginUrl: String?
    var alertDateTime: Boolean

    /**
     * The config map and model are nullable, so callers must handle configs that are not present.
     */
    var configMap: MutableMap<String, ConfigsModel>?
    var configsModel: ConfigsModel?
    var isIgnoreCamera: Boolean
    var isIgnoreStorage: Boolean

    var analyticsModel: AnalyticsModel?

    var isDebug: Boolean

    fun clear()
}
