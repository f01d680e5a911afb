package com.zaltevo.engage.core.util.log

/**
 * Provides the interface for writing engage.app log events.
 *
 */
internal interface LogWriter {

    /**
     * The current logging level.
     *
     */
    var level: Int

    /**
     * Verbose level logging.
     *
     * @param message the log message
     */
    fun verbose(message: String?, tag: String)

    /**
     * Info level logging.
     *
     * @param message the log message
     */
    fun info(message: String?, tag: String)

    /**
     * Debug level logging.
     *
     * @param message the log message
     */
    fun debug(message: String?, tag: String)

    /**
     * Warning level logging.
     *
     * @param message the log message
     */
    fun warn(message: String?, tag: String)

    /**
     * Exception level logging.
     *
     * @param message the message to log
     * @param throwable the [Throwable] reason for the event
     */
    fun error(message: String?, throwable: Throwable?, tag: String)

    /**
     * Exception level logging.
     *
     * @param throwable the [Throwable] reason for the event
     */
    fun error(throwable: Throwable?, tag: String)
}
