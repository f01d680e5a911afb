/*
 * Storage contract for user preferences keyed by number and preference id. Delete and update emit
 * a Boolean that the services in this package turn into HTTP-style responses, and creating a
 * transaction stores a batch of items and emits a String.
 */
package com.zaltevo.focore.remote_paleotron.database_interface

import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus

import io.reactivex.Observable

interface UserPreferenceItemDatabase {
    fun getUserPreferenceStatus(
        number: String?,
        userPrefId: String?
    ): Observable<UserPreferenceStatus>

    fun deleteUserPreference(number: String?, userPrefId: String): Observable<Boolean>
    fun updateUserPreference(number: String?, userPrefId: String, disposition: Int): Observable<Boolean>
    fun getUserPreferenceItems(number: String?, commEvent: Int?, userPrefId: String?): Observable<List<UserPreferenceItem>>
    fun createUserPreferenceTransaction(items: List<UserPreferenceItem>): Observable<String>
}
