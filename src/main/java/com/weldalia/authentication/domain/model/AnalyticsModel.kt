/*
 * The analytics configuration: the Screens table, the Account event actions (both as JSON text)
 * and the Account event category.
 */
package com.weldalia.authentication.domain.model

class AnalyticsModel {
    var screens: String? = null
    var action: String? = null
    var category: String? = null
}
