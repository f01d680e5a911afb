/*
 * Callback that ObsCaller invokes with a copied Caller on changes.
 */
package com.valsaro.services.nameid.model.observableRealm

import com.valsaro.services.nameid.model.Caller

interface CallerListener {
    fun onCallerUpdate(caller : Caller?)
}
