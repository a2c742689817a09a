/*
 * Wraps one screen name and implements Serializable so Java serialization can store it.
 */
package com.weldalia.authentication.domain.model

import java.io.Serializable

data class Screens(
    val screenName: String
) : Serializable
