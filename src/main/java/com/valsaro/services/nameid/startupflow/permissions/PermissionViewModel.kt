/*
 * Turns permission-screen taps into actions on the held Activity: askPermission hands off to the
 * use case, goToLink records an analytics event and opens the EULA link resource in a viewer, and
 * openAppSettings opens this app's system details page.
 */
package com.valsaro.services.nameid.startupflow.permissions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.valsaro.services.R
import com.valsaro.services.nameid.domain.usecase.permission.AskPermissionUseCase
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil

class PermissionViewModel(
    private val activity: Activity,
    private val askPermissionUseCase: AskPermissionUseCase
) {

    fun askPermission() {
        askPermissionUseCase.requestPermissionIfNeeded()
    }

    fun goToLink() {
        AnalyticsWrapper.trackUserAction(activity.javaClass.name, "external_link")
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(activity.resources.getString(R.string.eula_link)))
        activity.startActivity(intent)
        LogUtil.debug("PermissionViewModelgoToLink", "User clicked Eula Link: ${activity.resources.getString(R.string.eula_link)}")
    }

    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package:" URI naming this app selects its own details page.
        val uri: Uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        // Request code 1 is what the activity gets back in onActivityResult.
        activity.startActivityForResult(intent, 1)
    }

    companion object
}
