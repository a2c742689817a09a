package com.weldalia.trueidsdk.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

public interface ResourceProvider {
    String getPackageName();

    /**
     * Get a string resource by its resource ID.
     * @param resourceId The resource ID (R.string.xxx)
     */
    String getStringById(int resourceId);

    AssetManager getAssets();

    Context getContext();

    Resources getResources();
}
