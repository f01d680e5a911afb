package com.valsaro.services.nameid.utility

/**
 * A singleton-style class used to provide the current time.
 */
class TimeProvider private constructor() {
    /**
     * Wall-clock epoch milliseconds; can jump when the device clock changes.
     */
    fun getCurrentTime() = System.currentTimeMillis()

    companion object {
        private var instance = TimeProvider()
        fun getInstance() = instance
        fun getCurrentTime(): Long = getInstance().getCurrentTime()
    }
}
