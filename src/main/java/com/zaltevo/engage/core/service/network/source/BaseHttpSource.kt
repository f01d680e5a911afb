/*
 * Shared helpers for HTTP sources: gives the calling thread a Looper and builds bearer header
 * values.
 */
package com.zaltevo.engage.core.service.network.source

import android.os.Looper

abstract class BaseHttpSource {

    fun prepareLooper() {
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
    }

    fun bearerHeader(apiKey: String) = "Bearer $apiKey"
}
