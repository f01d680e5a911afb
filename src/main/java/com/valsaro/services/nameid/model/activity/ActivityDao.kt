/*
 * Declares a date-bounded lookup that returns one stored activity item, or null when there is
 * none.
 */
package com.valsaro.services.nameid.model.activity

import java.util.Date

interface ActivityDao {
    fun getOldestItemBefore(date: Date): ActivityItem?
}
