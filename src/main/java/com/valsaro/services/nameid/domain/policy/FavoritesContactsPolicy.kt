/*
 * Decides from permission flags whether to request permission, and allows favorites only when
 * there is no contact and permission is held or can be asked for.
 */
package com.valsaro.services.nameid.domain.policy

import com.valsaro.services.nameid.model.Contact

class FavoritesContactsPolicy(
    contact: Contact?,
    private val hasPermission: Boolean,
    private val canAskForPermission: Boolean
) {

    private val hasContact = contact != null

    fun shouldRequestPermission(): Boolean = !hasPermission && canAskForPermission

    fun canShowFavorites(): Boolean = !hasContact && (hasPermission || canAskForPermission)
}
