package com.valsaro.services.nameid.ui.search

import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import io.reactivex.Observable

/**
 * Looks numbers up on the server; the caller found is stored with the others.
 */
class NameIDSearchModel(private val repository: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance()) {

    /** The caller of [e164Number], with its name and category; null when no lookup can be made. */
    fun lookup(e164Number: String): Observable<Caller>? = repository.lookupCaller(e164Number, false, false)
}
