/*
 * Base for beacon builders: it holds the field map that subclasses fill and the helper that joins
 * values with pipes, plus a shared dispatcher object that subclasses use as a lock.
 */
package com.valsaro.services.nameid.analytics

import com.valsaro.services.nameid.utility.AnalyticsSender
import java.util.HashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

abstract class BeaconBuilder(protected val analyticsSender: AnalyticsSender = AnalyticsSender.getSender()) {

    companion object {
        //Ensure building of the Beacons is thread safe
        val dispatcher: ExecutorCoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    protected var values = HashMap<String, String>()

    //avoids adding trailing pipe
    protected fun appendPayload(eventPayload: StringBuilder, newValue: Any) {
        // For example, appending 126 and then 42 yields 126|42.
        if (eventPayload.isNotEmpty()) {
            eventPayload.append("|")
        }
        eventPayload.append(newValue)
    }
}
