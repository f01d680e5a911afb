package com.valsaro.services.nameid.model.activity

import io.realm.Realm
import java.util.Date

/**
 * The stored call log's deletions: items are marked with the time after which their deletion is
 * sent, can be unmarked until then, and are removed once the server has deleted them.
 */
object ActivityRealm {

    private fun <T> write(block: (Realm) -> T): T = Realm.getDefaultInstance().use { realm ->
        var result: T? = null
        realm.executeTransaction { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        result as T
    }

    private fun Realm.itemsWith(controlNumbers: List<Int>) =
        where(ActivityItem::class.java).`in`("controlNumber", controlNumbers.toTypedArray()).findAll()

    @JvmStatic
    fun markActivityForDeletion(controlNumbers: List<Int>, deleteAfter: Date) = write { realm ->
        realm.itemsWith(controlNumbers).forEach { it.deleteAfter = deleteAfter }
    }

    /** The control numbers of every item marked for deletion. */
    @JvmStatic
    fun getOutstandingActivityDeletes(): List<Int> = Realm.getDefaultInstance().use { realm ->
        realm.where(ActivityItem::class.java).findAll().filter { it.deleteAfter != null }.map { it.controlNumber }
    }

    /** True when a marked item was found and unmarked. */
    @JvmStatic
    fun undoDeleteActivity(controlNumber: Int): Boolean = write { realm ->
        val marked = realm.itemsWith(listOf(controlNumber)).filter { it.deleteAfter != null }
        marked.forEach { it.deleteAfter = null }
        marked.isNotEmpty()
    }

    @JvmStatic
    fun deleteActivity(controlNumbers: List<Int>) = write { realm ->
        realm.itemsWith(controlNumbers).deleteAllFromRealm()
    }
}
