/*
 * Hands out strings, assets, resources and the Context itself from one Android Context, so other
 * classes depend on the ResourceProvider interface instead of on Context directly.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources

class AndroidResourceProvider(private val context: Context) :
    ResourceProvider {
    override fun getStringById(stringId: Int): String =
        context.getString(stringId)

    override fun getPackageName(): String =
        context.filesDir.absolutePath

    override fun getAssets(): AssetManager =
        context.assets

    override fun getResources(): Resources =
        context.resources

    override fun getContext(): Context =
        context
}
