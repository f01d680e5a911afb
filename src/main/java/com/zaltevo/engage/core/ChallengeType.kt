package com.zaltevo.engage.core

/**
 * How a number proves itself. A binary SMS challenge travels the SMS path and a PIN challenge
 * the raw PIN path, so those two names stand for the same types.
 */
enum class ChallengeType {
    SMS, PUSH, EMAIL, RAW_PIN;

    companion object {
        @JvmField
        val BINARY_SMS = SMS

        @JvmField
        val PIN = RAW_PIN
    }
}
