package com.zaltevo.engage.core.util.log

import androidx.annotation.Keep
import com.zaltevo.engage.core.IEngageLoggingInterceptor
import com.zaltevo.engage.core.util.EngageSettings
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Provides access to logging targets [android.util.Log] and [InterceptingLogger]
 * with an [AndroidLogger] being used by default.
 *
 * Calls marked as important are only logged when debug logs are enabled,
 * either through the [EngageSettings] key `log.tag.enable_debug_logs`
 * or through [setEnableLogs].
 *
 * Logging calls go to [AndroidLogger] unless [setInterceptor] is called
 * with an [IEngageLoggingInterceptor], in which case the [InterceptingLogger]
 * is used instead to write logging messages.
 */
@Keep
public object L {

    private const val TAG = "engage.app"

    private var logger: LogWriter = AndroidLogger()

    /**
     * Read once, when L is first used. Later settings changes take effect only through
     * setEnableLogs.
     */
    private var enableLogs: Boolean =
        EngageSettings.instance.getBoolean("log.tag.enable_debug_logs", false)

    @JvmStatic
    @JvmOverloads
    public fun v(message: String?, important: Boolean = false, tag: String = TAG) {
        // Only v, d and i honor important. The w and e calls always reach the writer.
        if (important && !enableLogs) return
        logger.verbose(message, tag)
    }

    @JvmStatic
    @JvmOverloads
    public fun d(message: String?, important: Boolean = false, tag: String = TAG) {
        if (important && !enableLogs) return
        logger.debug(message, tag)
    }

    @JvmStatic
    @JvmOverloads
    public fun i(message: String?, important: Boolean = false, tag: String = TAG) {
        if (important && !enableLogs) return
        logger.info(message, tag)
    }

    @JvmStatic
    @JvmOverloads
    public fun w(message: String?, tag: String = TAG) {
        logger.warn(message, tag)
    }

    @JvmStatic
    @JvmOverloads
    public fun e(
        message: String?,
        throwable: Throwable? = null,
        tag: String = TAG,
    ) {
        logger.error(message, throwable, tag)
    }

    @JvmStatic
    @JvmOverloads
    public fun e(throwable: Throwable?, tag: String = TAG) {
        logger.error(throwable, tag)
    }

    internal fun setEnableLogs(enabling: Boolean) {
        enableLogs = enabling
    }

    /**
     * Seeds this Logger with a logging interceptor so that all logging
     * goes to the [interceptor] for delivery.
     *
     * The previous [LogWriter.level] is used as the
     * [InterceptingLogger] level.
     *
     */
    internal fun setInterceptor(interceptor: IEngageLoggingInterceptor) {
        // Read before the swap, because a new InterceptingLogger starts at VERBOSE and would lose
        // the configured level.
        val previousLevel = logger.level
        logger = InterceptingLogger(interceptor)
        logger.level = previousLevel
    }

    /**
     * Applies only to the current writer. setInterceptor copies it onto any replacement writer.
     */
    internal fun setLevel(level: Int) {
        logger.level = level
    }
}
