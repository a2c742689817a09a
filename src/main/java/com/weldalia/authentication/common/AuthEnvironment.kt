/*
 * Selects alpha, staging or production, each with a lowercase string value.
 */
package com.weldalia.authentication.common

enum class AuthEnvironment (val value:String) {
    ALPHA("alpha"),
    STAGING("staging"),
    PRODUCTION("production")
}
