/*
 * Writes log calls to Logcat through android.util.Log and drops any call whose priority is below
 * the mutable level threshold. A null message is replaced by a fixed placeholder text.
 */
package com.zaltevo.engage.core.util.log

import android.util.Log

/**
 * [LogWriter] that writes to `Logcat`.
 *
 */
internal class AndroidLogger : LogWriter {

    /**
     * The default log level is [android.util.Log.VERBOSE].
     */
    override var level = Log.VERBOSE

    override fun error(message: String?, throwable: Throwable?, tag: String) {
        // A call passes only when level <= its own priority. For example, with level set to
        // Log.WARN (5), warn and error are logged, but info (4), debug and verbose are dropped.
        if (level <= Log.ERROR) {
            Log.e(
                tag,
                message ?: "no message",
                throwable,
            )
        }
    }

    override fun error(throwable: Throwable?, tag: String) {
        if (level <= Log.ERROR)
            Log.e(tag, "", throwable)
    }

    override fun warn(message: String?, tag: String) {
        if (level <= Log.WARN)
            Log.w(tag, message ?: "no message")
    }

    override fun info(message: String?, tag: String) {
        if (level <= Log.INFO)
            Log.i(tag, message ?: "no message")
    }

    override fun debug(message: String?, tag: String) {
        if (level <= Log.DEBUG)
            Log.d(tag, message ?: "no message")
    }

    override fun verbose(message: String?, tag: String) {
        if (level <= Log.VERBOSE)
            Log.v(tag, message ?: "no message")
    }
}
