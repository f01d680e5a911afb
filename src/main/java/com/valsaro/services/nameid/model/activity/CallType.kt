/*
 * Maps stored integer call types to named kinds and falls back to UNKNOWN for integers outside the
 * table.
 */
package com.valsaro.services.nameid.model.activity

enum class CallType(val value: Int) {
    INCOMING    (0),
    BLOCKED     (1),
    UNUSED      (2),
    VOICEMAIL   (3),
    UNKNOWN     (4),
    APPROVED    (5),
    OUTGOING    (6),
    ALL         (999);

    companion object{
        /**
         * Looks up by declaration position, not by value: fromValue(3) gives VOICEMAIL and
         * fromValue(-1) gives UNKNOWN.
         */
        fun fromValue(value: Int): CallType
                = if (value in 0 until CallType.values().size)
                    values()[value]
                  else UNKNOWN
    }
}
