/*
 * Keeps one process-wide Context; after the first init call, later calls leave the stored value
 * unchanged.
 */
package com.weldalia.trueidsdk.internal

import android.content.Context

internal object AppContextHolder {

    @Volatile
    internal lateinit var context: Context

    fun init(appContext: Context) {
        if (!AppContextHolder::context.isInitialized) {
            synchronized(this) {
                this.context = appContext
            }
        }
    }
}
