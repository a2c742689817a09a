/*
 * Contract whose invoke takes no input and returns the CustomSDKSettings.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.CustomSDKSettings;

public interface SettingsProvider {
    CustomSDKSettings invoke();
}
