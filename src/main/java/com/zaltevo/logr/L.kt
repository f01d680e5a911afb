/*
 * Forest, the companion, fans each warn, debug, info and error call out to every tree in
 * treeArray; with an empty array each call does nothing.
 */
package com.zaltevo.logr

import com.zaltevo.logr.trees.Priority
import com.zaltevo.logr.trees.Tree

class L private constructor() {
    init {
        // Throwing here blocks instances even through reflection.
        throw AssertionError()
    }

    /** A tree that forwards every call to all planted trees. */
    companion object Forest : Tree() {
        private val trees = arrayListOf<Tree>()

        /**
         * Volatile so readers see a reassigned array; iteration uses this array, not trees.
         */
        @Volatile
        private var treeArray = arrayOf<Tree>()

        @JvmStatic
        override fun warn(message: String?, vararg args: Any) {
            treeArray.forEach { it.warn(message, *args) }
        }

        override fun log(priority: Priority, tag: String?, message: String, t: Throwable?) {
            // Forest never routes through log.
            throw AssertionError()
        }

        @JvmStatic
        override fun debug(message: String?, vararg args: Any) {
            treeArray.forEach { it.debug(message, *args) }
        }

        @JvmStatic
        override fun info(message: String?, vararg args: Any) {
            treeArray.forEach { it.info(message, *args) }
        }

        @JvmStatic
        override fun error(t: Throwable?) {
            treeArray.forEach { it.error(t) }
        }
    }
}
