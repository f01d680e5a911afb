/*
 * Forwards every OkHttp logging-interceptor message to Android's info log under one fixed tag.
 */
package com.valsaro.security.main

import android.util.Log

import okhttp3.logging.HttpLoggingInterceptor

internal object SecurityHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.i("security_module:/okHttp",message)
    }
}
