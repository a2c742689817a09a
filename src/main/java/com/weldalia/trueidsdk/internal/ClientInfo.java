/*
 * Reports device, SDK, app, OS, locale, build and user-agent strings that describe the client.
 */
package com.weldalia.trueidsdk.internal;

public interface ClientInfo {
    String getDeviceModel();

    String getSdkVersion();

    String getAppVersion();

    String getOsVersion();

    String getLocaleTag();

    String getBuildNumber();

    String getUserAgent();
}
