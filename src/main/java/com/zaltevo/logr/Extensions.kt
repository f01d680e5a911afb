package com.zaltevo.logr

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.zaltevo.logr.formatting.Util

/** Returns the name of the current Android application */
@Keep
fun Context.appName(): String {
    val packageManager = packageManager

    var applicationInfo: ApplicationInfo? = null
    try {
        // A missing package is logged and yields the "UnknownAppName" fallback instead of an
        // exception.
        applicationInfo = packageManager.getApplicationInfo(this.applicationInfo.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        L.error(e)
    }

    // The label is resolved through the package manager, so it can be a resource-backed or
    // localized name.
    return applicationInfo?.let {
        packageManager.getApplicationLabel(it).toString()
    } ?: "UnknownAppName"
}


/** Returns a prettified representation of the receiving Collection */
@Keep
fun Collection<Any?>.toPrettyString(): String{
    return Util.prettifyCollection(this)
}

/** Returns a prettified representation of the receiving Array */
@Keep
fun <T> Array<T>.toPrettyString(): String{
    return Util.prettifyArray(this)
}
