/*
 * Defines a read-write store for the SDK's session state: API key, access, refresh and session
 * tokens, user and device identity, contact details, locale and platform settings, configuration
 * and analytics models, custom SDK settings, and a set of long timestamps. Nearly every value has
 * a getter and setter pair, so a getter returns what an earlier setter wrote. The interface sets
 * no order of calls, no persistence and no thread rules; those belong to the implementation.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.AnalyticsModel;
import com.weldalia.authentication.domain.model.ConfigsModel;
import com.weldalia.authentication.domain.model.CustomSDKSettings;

public interface SdkSettingsStore {
    String getApiKey();

    void setApiKey(String apiKey);

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    String getClientVersion();

    void setClientVersion(String clientVersion);

    String getEmail();

    void setEmail(String email);

    String getBrand();

    void setBrand(String brand);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getRegion();

    void setRegion(String region);

    String getPhone();

    void setPhone(String phone);

    String getCountryCode();

    void setCountryCode(String countryCode);

    String getSessionToken();

    void setSessionToken(String sessionToken);

    String getUserId();

    void setUserId(String userId);

    String getDeviceId();

    void setDeviceId(String deviceId);

    /**
     * Environment can only be written through this interface: there is no matching getter, so code
     * that needs the value back must use the implementation directly.
     */
    void setEnvironment(String environment);

    String getLanguage();

    void setLanguage(String language);

    boolean isOnboarded();

    /**
     * The parameter named isSuccess becomes the value that isOnboarded later returns.
     */
    void setOnboarded(boolean isSuccess);

    ConfigsModel getConfigs();

    void setConfigs(ConfigsModel configs);

    AnalyticsModel getAnalytics();

    void setAnalytics(AnalyticsModel analytics);

    String getLocale();

    void setLocale(String locale);

    String getPlatform();

    void setPlatform(String platform);

    CustomSDKSettings getSdkSettings();

    void setSdkSettings(CustomSDKSettings customSDKSettings);

    long getSyncTime();

    void setSyncTime(long syncTime);

    long getLastLoginTime();

    void setLastLoginTime(long lastLoginTime);

    long getCreatedAt();

    void setCreatedAt(long createdAt);

    long getExpiresAt();

    void setExpiresAt(long expiresAt);

    long getUpdatedAt();

    void setUpdatedAt(long updatedAt);

    long getTokenTime();

    void setTokenTime(long tokenTime);
}
