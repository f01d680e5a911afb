/*
 * Maps one-letter status codes to customer statuses.
 */
package com.valsaro.services.nameid.model.account

enum class CustomerStatus(val status: String) {
    Active("A"),
    Suspended("S"),
    Cancelled("C"),
    Other("O");

    companion object {
        /**
         * Returns null for any code not listed; matching is exact and case-sensitive.
         */
        fun fromValue(status: String): CustomerStatus? = CustomerStatus.values().firstOrNull { it.status == status }
    }
}
