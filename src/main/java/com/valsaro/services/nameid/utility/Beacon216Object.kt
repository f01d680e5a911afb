/*
 * A closed set of four payloads. Two carry contact and notification permission flags directly, and
 * two carry a PermissionManager instead; the Fire variants also record whether the request came
 * from settings.
 */
package com.valsaro.services.nameid.utility

sealed class Beacon216Object {
    data class PrimeBeacon216(
        val hasContactPermission: Boolean,
        val hasNotificationPermission: Boolean
    ) : Beacon216Object()

    data class FireBeacon216(
        val hasContactPermission: Boolean,
        val hasNotificationPermission: Boolean,
        val isFromSettings: Boolean
    ) : Beacon216Object()

    data class PrimeBeacon216FromPermissionManager(val permissionManager: PermissionManager) : Beacon216Object()

    data class FireBeacon216FromPermissionManager(val permissionManager: PermissionManager, val isFromSettings: Boolean) : Beacon216Object()
}
