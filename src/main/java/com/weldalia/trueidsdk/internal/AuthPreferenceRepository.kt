/*
 * The SDK's auth settings: client identity, request values (scope, redirect URI, language, flow,
 * country, location, IP address, partner code, login URL), the stored configs, analytics and
 * error codes, and the times the remote resources were last loaded with their cache lifetimes.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.AnalyticsModel
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.domain.model.CustomSDKSettings

interface AuthPreferenceRepository {
    var environment: String
    var clientId: String
    var clientSecret: String
    var partnerCode: String?
    var redirectUri: String
    var flow: String
    var scope: String
    var clientScheme: String
    var clientClass: String?
    var location: String
    var ipAddress: String
    var language: String
    var country: String
    fun setPackageName(value: String)
    var appName: String
    var ignoreCameraPermission: Boolean
    var configs: ConfigsModel?
    var analytics: AnalyticsModel?
    var errorCode: String
    var loginUrl: String?
    var customSDKSettings: CustomSDKSettings
    var lastJwkCachedTimeMs: Long
    var lastConfigCachedTimeMs: Long
    var lastJwkLoadedTime: Long
    var lastConfigLoadedTime: Long
    var lastErrorCodeLoadedTime: Long
    var lastAnalyticsLoadedTime: Long
}
