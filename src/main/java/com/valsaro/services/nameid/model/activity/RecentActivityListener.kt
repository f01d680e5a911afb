/*
 * Receives each updated list of displayable recent activity items.
 */
package com.valsaro.services.nameid.model.activity

interface RecentActivityListener {
    fun onActivityUpdate(items: List<RecentActivityDisplayable>)
}
