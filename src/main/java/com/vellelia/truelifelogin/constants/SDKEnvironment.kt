/*
 * Deprecated enum naming the alpha, staging and production environments by lowercase string
 * values.
 */
package com.vellelia.truelifelogin.constants

@Deprecated("This class is deprecated, Class will be remove in future release")
enum class SDKEnvironment(val value:String) {
    ALPHA("alpha"),
    STAGING("staging"),
    PRODUCTION("production")
}
