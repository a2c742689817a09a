/*
 * Supplies the SDK's custom settings on every invoke by reading them fresh from the auth
 * preference repository, with no caching here.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.CustomSDKSettings

internal class AuthSettingsProvider(
    private val authPreferenceRepository: AuthPreferenceRepository
) : SettingsProvider {
    override fun invoke(): CustomSDKSettings = authPreferenceRepository.customSDKSettings
}
