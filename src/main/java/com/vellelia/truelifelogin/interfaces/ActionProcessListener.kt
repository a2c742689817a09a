/*
 * Deprecated callback that reports whether an action finished successfully.
 */
package com.vellelia.truelifelogin.interfaces

@Deprecated("This class is deprecated, Class will be remove in future release")
interface ActionProcessListener {
    @Deprecated("")
    fun onFinish(isSuccess: Boolean)
}
