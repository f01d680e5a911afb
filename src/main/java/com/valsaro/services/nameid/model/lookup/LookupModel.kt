/*
 * Wraps an ObsCaller for one number and forwards its updates to one optional LookupListener. The
 * constructor registers itself with the ObsCaller, subscribe replaces any earlier listener, and
 * unsubscribe clears it so later updates are dropped.
 */
package com.valsaro.services.nameid.model.lookup

import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.observableRealm.CallerListener
import com.valsaro.services.nameid.model.observableRealm.ObsCaller
import com.valsaro.services.nameid.utility.LogUtil

class LookupModel(val e164Number: String) : CallerListener {
    private val LOG_TAG = "LookupModel#"

    val obsCaller = ObsCaller(e164Number)
    var listener: LookupListener? = null

    private val data : CallerDetailsData
        get() = obsCaller.get()

    override fun onCallerUpdate(caller: Caller?) {
        LogUtil.debug(LOG_TAG, "Updated data: $caller.\n Listener: $listener")
        caller?.let { listener?.onLookupUpdate(it) }
    }

    init {
        obsCaller.setListener(this)
    }

    fun subscribe(listener: LookupListener) {
        LogUtil.debug(LOG_TAG, "New listener: $listener")
        this.listener = listener
        // Pushes the current data at once, so a new subscriber does not wait for the next Realm
        // change.
        this.listener?.onLookupUpdate(data)
    }

    fun unsubscribe(){
        LogUtil.debug(LOG_TAG, "Unsubscribed, prev listener was: $listener")
        listener = null
    }
}
