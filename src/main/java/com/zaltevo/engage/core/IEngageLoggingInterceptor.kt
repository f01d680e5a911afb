package com.zaltevo.engage.core

import androidx.annotation.Keep

/** Receives the SDK's log messages, with an android.util.Log level, on the main thread. */
@Keep
interface IEngageLoggingInterceptor {
    fun intercept(message: String, level: Int)
}
