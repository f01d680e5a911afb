/*
 * Maps numeric customer type codes to enum values.
 */
package com.valsaro.services.nameid.model.account

enum class CustomerType(val type: Int) {
    Postpaid(1),
    Prepaid(2),
    Metro(3),
    SprintXP(1100);

    companion object {
        /**
         * Scans the values in order; an unlisted code such as 4 yields null.
         */
        fun fromValue(type: Int): CustomerType? = CustomerType.values().firstOrNull { it.type == type }
    }
}
