package com.weldalia.trueidsdk.internal

interface ErrorNotifier {
    // errorCode and errorMsg default to null, as the Java form's Defaults helper applied them.
    fun notifyError(eventName: String, errorCode: String? = null, errorMsg: String? = null)
}
