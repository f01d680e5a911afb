/*
 * Maps numeric pending codes to states; fromValue returns null for any other code, such as 0.
 */
package com.valsaro.services.nameid.model.account

enum class PendingStatus(val type: Int) {
    Nonpending(1),
    Pending(2),
    PendingError(3);

    companion object {
        fun fromValue(type: Int): PendingStatus? = values().firstOrNull { it.type == type }
    }
}
