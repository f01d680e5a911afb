package com.zaltevo.logr.formatting

/** Renders collections and arrays one element a line, for log output. */
object Util {

    @JvmStatic
    fun prettifyCollection(collection: Collection<Any?>): String =
        collection.joinToString(separator = ",\n  ", prefix = "[\n  ", postfix = "\n]") { it.toString() }

    @JvmStatic
    fun <T> prettifyArray(array: Array<T>): String = prettifyCollection(array.toList())
}
