/*
 * Lists subscription states, each pairing its constant with the lowercase text held in status.
 */
package com.weldalia.trueidsdk.customer.domain.model

enum class SubscriptionStatus(val status: String) {
    ACTIVE("active"),
    EXPIRED("expired"),
    CANCELLED("cancelled"),
    SUSPENDED("suspended"),
    TERMINATED("terminated"),
}
