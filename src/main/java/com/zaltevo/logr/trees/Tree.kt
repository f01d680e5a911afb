package com.zaltevo.logr.trees

/**
 * A log destination. The level methods format the message with its arguments and hand it to
 * [log], which each tree implements.
 */
abstract class Tree {

    open fun debug(message: String?, vararg args: Any) {
        prepareLog(Priority.DEBUG, null, message, *args)
    }

    open fun info(message: String?, vararg args: Any) {
        prepareLog(Priority.INFO, null, message, *args)
    }

    open fun warn(message: String?, vararg args: Any) {
        prepareLog(Priority.WARN, null, message, *args)
    }

    open fun error(t: Throwable?) {
        prepareLog(Priority.ERROR, t, null)
    }

    private fun prepareLog(priority: Priority, t: Throwable?, message: String?, vararg args: Any) {
        var text = if (message != null && args.isNotEmpty()) message.format(*args) else message
        if (t != null) {
            text = if (text.isNullOrEmpty()) t.stackTraceToString() else "$text\n${t.stackTraceToString()}"
        }
        if (text.isNullOrEmpty()) return
        log(priority, null, text, t)
    }

    abstract fun log(priority: Priority, tag: String?, message: String, t: Throwable?)
}
