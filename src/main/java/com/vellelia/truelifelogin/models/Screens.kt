/*
 * Deprecated serializable holder for a single screen name string.
 */
package com.vellelia.truelifelogin.models

import java.io.Serializable

@Deprecated("This class is deprecated, Class will be remove in future release")
class Screens(
    val screenName:String):Serializable
