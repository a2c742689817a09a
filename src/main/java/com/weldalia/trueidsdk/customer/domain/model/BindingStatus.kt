package com.weldalia.trueidsdk.customer.domain.model

/**
 * enum class for binding status
 */
enum class BindingStatus(val status: String) {
    /**
     * Match on the lowercase status value, not the constant's name.
     */
    ACTIVE("active"),
    INACTIVE("inactive"),
    DELETED("deleted")
}
