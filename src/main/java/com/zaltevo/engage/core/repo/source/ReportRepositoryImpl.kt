package com.zaltevo.engage.core.repo.source

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.content.ContextCompat

/** Reports which of the permissions that content is shown through this device has granted. */
class ReportRepositoryImpl {

    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasContactPermissions(context: Context): Boolean =
        isGranted(context, Manifest.permission.READ_CONTACTS) && isGranted(context, Manifest.permission.WRITE_CONTACTS)

    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** The granted ones among them, by name. */
    fun grantedPermissions(context: Context): List<String> =
        listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            .filter { isGranted(context, it) } +
            listOfNotNull(Manifest.permission.SYSTEM_ALERT_WINDOW.takeIf { canDrawOverlays(context) })
}
