/*
 * Pairs each subscriber status constant with its lowercase text, held in status.
 */
package com.weldalia.trueidsdk.customer.domain.model

enum class SubscriberStatus(val status: String) {
    ACTIVE("active"),
    INACTIVE("inactive")
}
