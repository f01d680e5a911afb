/*
 * Parses incoming deep-link URIs and drives MainActivity to the matching screen. handle picks the
 * expected scheme and host by build type. Each check method drops links whose scheme or host does
 * not match, or whose path is empty, and passes paths starting with "view" to handleView.
 * handleView splits off the view name and any remaining extras. navigateTo maps that name onto a
 * fixed sequence of MainActivity calls. Unrecognized input at every stage is only logged as a
 * warning, with no navigation.
 */
package com.valsaro.services.nameid.utility

import android.net.Uri
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.manage.Manage
import com.valsaro.services.nameid.settings.Notifications.NotificationsFragment
import com.valsaro.services.nameid.settings.callerIdPrefs.CallerIdPrefsFragment

/**
 * Class to handle incoming Deep Links.
 */
class DeepLinkHandler(
    private val mainActivity: MainActivity,
    private val buildUtils: BuildUtils
) {

    /**
     * Prefix passed to every LogUtil call here to tag this class's messages.
     */
    private val logTag = "DeepLinkHandler#"

    // Handled deep links have the form <scheme>://<host>/view/<view name>/<extras...>

    /**
     * Main entry point for deep-linked navigation.
     */
    fun handle(uri: Uri) {
        LogUtil.debug(logTag, "Handle: <$uri>")

        if (buildUtils.isMetro()) {
            handleScamshieldMetro(uri)
        } else {
            handleScamshield(uri)
        }
    }

    /**
     * Handle the scheme for deep links used in the non-"metro" builds.
     */
    private fun handleScamshield(uri: Uri) {
        val scheme = uri.scheme
        val host = uri.host
        val pathSegments = uri.pathSegments
        val expectedScheme = "scamshield"
        val expectedHost = "com.valsaro.scamshield"

        // Scheme and host must both match exactly, so a null scheme or host from the Uri also
        // fails this check and is logged.
        if (scheme != expectedScheme || host != expectedHost) {
            LogUtil.warn(logTag, "Scheme/host not handled here: $scheme/$host")
            return
        }

        if (pathSegments.isEmpty()) {
            LogUtil.warn(logTag, "Empty path.")
            return
        }

        // Only "view" is routed; any other first segment, such as "/open/x", is logged as
        // unrecognized.
        if (pathSegments.first() == "view") {
            handleView(pathSegments)
        } else {
            LogUtil.warn(logTag, "Unrecognized path: ${joinPath(pathSegments)}")
        }
    }

    /**
     * Handle the scheme for deep links used in the "metro" builds
     */
    private fun handleScamshieldMetro(uri: Uri) {
        val scheme = uri.scheme
        val host = uri.host
        val pathSegments = uri.pathSegments
        val expectedScheme = "scamshieldmetro"
        val expectedHost = "com.metro.scamshield"

        if (scheme != expectedScheme || host != expectedHost) {
            LogUtil.warn(logTag, "Scheme/host not handled here: $scheme/$host")
            return
        }

        if (pathSegments.isEmpty()) {
            LogUtil.warn(logTag, "Empty path.")
            return
        }

        if (pathSegments.first() == "view") {
            handleView(pathSegments)
        } else {
            LogUtil.warn(logTag, "Unrecognized path: ${joinPath(pathSegments)}")
        }
    }

    /**
     * Handle a "view" indicator.
     */
    private fun handleView(pathSegments: List<String>) {
        LogUtil.debug(logTag, "Handle view: ${joinPath(pathSegments)}")

        // For example, /view/callerid gives ["view", "callerid"], so the view name is "callerid"
        // and the extras are empty; a bare /view has size 1 and is rejected here.
        if (pathSegments.size < 2) {
            LogUtil.warn(logTag, "Unrecognized path: ${joinPath(pathSegments)}")
            return
        }

        val level2 = pathSegments[1]
        // drop(2) yields an empty list rather than failing when there are exactly two segments.
        val extras = pathSegments.drop(2)

        navigateTo(level2, extras)
    }


    /**
     * 'Route' to the desired activity/fragment on a view by view basis.
     */
    private fun navigateTo(destinationView: String, extras: List<String>) {
        LogUtil.debug(logTag, "Go to: $destinationView, with extras: ${joinPath(extras)}")
        // Matching is exact and case-sensitive, so a name like "AllowList" falls through to the
        // else branch.
        when (destinationView) {
            "allowlist" -> openTab(Manage.PNBTab.Allow)
            "blocklist" -> openTab(Manage.PNBTab.Block)
            "callerid" -> {
                // Destinations hosted under Manage select and show the Manage tab before opening
                // the page, the same three-step order used by notifications and myaccount.
                mainActivity.selectManageTab()
                mainActivity.showManage()
                mainActivity.openSettingsPage(CallerIdPrefsFragment::class.java, NameIDPage.SettingsPage.CallerIdPrefs)
            }
            "categorymanager" -> {
                // extras are not used
                mainActivity.selectManageTab()
                mainActivity.showManage()
                mainActivity.openCategoryManager()
            }
            "scamblock" -> {
                // Unlike the other routes, scamblock does not select or show any tab first.
                mainActivity.openScamBlock()
            }
            "voicemaillist" -> openTab(Manage.PNBTab.Voicemail)
            "activity" -> {
                mainActivity.selectActivityTab()
                mainActivity.showActivity()
            }
            "notifications" -> {
                mainActivity.selectManageTab()
                mainActivity.showManage()
                mainActivity.openSettingsPage(NotificationsFragment::class.java, NameIDPage.SettingsPage.Notifications)

            }
            "myaccount" -> {
                mainActivity.selectManageTab()
                mainActivity.showManage()
                mainActivity.openMyAccount(true)
            }
            else -> LogUtil.warn(logTag, "Unrecognized view name: $destinationView")
        }
    }

    /**
     * Shared by the allowlist, blocklist and voicemaillist routes: it selects the given PNB tab,
     * then shows the PNB view.
     */
    private fun openTab(tab: Manage.PNBTab) {
        mainActivity.selectPnbTab(tab)
        mainActivity.showPnb()
    }

    // Re-joins path segments as "/a/b/c" (just "/" when there are none).
    private fun joinPath(pathSegments: List<String>) : String {
        return pathSegments.joinToString("/", "/")
    }
}
