/*
 * A web view loading state for analytics: the page URL, its screen name and its event name.
 */
package com.weldalia.authentication.domain.model

class AnalyticFirebaseModel {
    var loadingUrl: String? = null
    var loadingScreen: String? = null
    var loadingEvent: String? = null
}
