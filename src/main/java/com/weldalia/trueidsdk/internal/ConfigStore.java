/*
 * Sets the configuration URL and returns the current ConfigsModel.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.ConfigsModel;

public interface ConfigStore {
    void setConfigUrl(String url);

    ConfigsModel getConfigs();
}
