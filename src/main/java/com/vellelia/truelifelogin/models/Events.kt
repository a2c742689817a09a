/*
 * Deprecated Serializable holder of three immutable, non-null strings: category, action and label.
 */
package com.vellelia.truelifelogin.models

import java.io.Serializable

@Deprecated("This class is deprecated, Class will be remove in future release")
class Events(val category: String,val action: String,val label: String):Serializable
