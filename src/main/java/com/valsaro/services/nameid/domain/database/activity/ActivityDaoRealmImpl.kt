/*
 * Finds the earliest activity item dated before a given date, reading from an injectable Realm
 * supplier that falls back to the default instance whenever the supplier returns null.
 */
package com.valsaro.services.nameid.domain.database.activity

import com.valsaro.services.nameid.model.activity.ActivityDao
import com.valsaro.services.nameid.model.activity.ActivityItem
import io.realm.Realm
import java.util.Date

class ActivityDaoRealmImpl(private var testRealm: () -> Realm? = { null }) : ActivityDao
{
    private val realm: Realm get() = testRealm() ?: Realm.getDefaultInstance()

    override fun getOldestItemBefore(date: Date): ActivityItem?
    {
        // The sort is ascending by date, so index 0 is the oldest matching item.
        val results = realm
            .where(ActivityItem::class.java)
            .lessThan("date", date)
            .findAll()
            .sort("date")

        // An oldest item is only reported once at least 50 items match
        return if (results.size >= 50) results[0] as ActivityItem else null
    }
}
