/*
 * Forwards log calls to an IEngageLoggingInterceptor instead of Logcat, using the same level
 * threshold as the Logcat writer. Each accepted message is posted to the main looper, so the
 * interceptor always runs on the main thread. Only the text and the priority reach the
 * interceptor, and every method ignores its tag argument.
 */
package com.zaltevo.engage.core.util.log

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zaltevo.engage.core.IEngageLoggingInterceptor

/**
 * [LogWriter] that writes to an [IEngageLoggingInterceptor].
 *
 * @constructor creates an [InterceptingLogger] with a non-null
 * [IEngageLoggingInterceptor].
 *
 * @param interceptor the [IEngageLoggingInterceptor] target for writing
 */
internal class InterceptingLogger(internal val interceptor: IEngageLoggingInterceptor) :
    LogWriter {

    override var level = Log.VERBOSE

    private val nullLogMessage = "null_log_message"

    private val handler = Handler(Looper.getMainLooper())

    override fun error(message: String?, throwable: Throwable?, tag: String) {
        // A non-null message is sent alone. A null message becomes the placeholder joined with the
        // throwable's message, which adds the text "null" when either is absent.
        if (level <= Log.ERROR) post(message ?: nullLogMessage + throwable?.message,
            Log.ERROR)
    }

    override fun error(throwable: Throwable?, tag: String) {
        if (level <= Log.ERROR) post(
            throwable?.message ?: "no exception message",
            Log.ERROR
        )
    }

    override fun warn(message: String?, tag: String) {
        if (level <= Log.WARN) post(message ?: nullLogMessage, Log.WARN)
    }

    override fun info(message: String?, tag: String) {
        if (level <= Log.INFO) post(message ?: nullLogMessage, Log.INFO)
    }

    override fun debug(message: String?, tag: String) {
        if (level <= Log.DEBUG) post(message ?: nullLogMessage, Log.DEBUG)
    }

    override fun verbose(message: String?, tag: String) {
        if (level <= Log.VERBOSE) post(
            message ?: nullLogMessage,
            Log.VERBOSE
        )
    }

    // Delivers the message to the interceptor on the main thread.
    fun post(message: String, logLevel: Int) {
        // The post is asynchronous, so the caller returns before interception and messages arrive
        // in posting order.
        handler.post {
            interceptor.intercept(message, logLevel)
        }
    }
}
