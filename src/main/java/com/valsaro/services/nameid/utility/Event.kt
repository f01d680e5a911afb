package com.valsaro.services.nameid.utility

/**
 * Simple utility class for a consume-once event type.
 */
open class Event<out T>(private val content: T) {
    private var consumed: Boolean = false

    /**
     * Returns the content on the first call and null on every later call. If T is nullable, a null
     * first result looks the same as already consumed.
     */
    fun consume() = if (consumed) null else {
        consumed = true; content
    }
}
