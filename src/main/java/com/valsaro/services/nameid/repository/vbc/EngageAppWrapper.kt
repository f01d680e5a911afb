package com.valsaro.services.nameid.repository.vbc

import android.content.Context
import android.util.Log
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.IEngageLoggingInterceptor
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.valsaro.services.nameid.utility.BuildUtils
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Class wrapping the EngageApp instance; To be really precise,
 * this wrapper is more like a shorthand dictionary.
 */
object EngageAppWrapper {
    private val buildUtils = BuildUtils()

    /** Convenience method to get engage app instance */
    private fun getEngageApp() = EngageApp.getInstance()

    /** Convenience method to get registered numbers */
    fun getRegisteredNumbers(context: Context): List<String> {
        // The registered numbers come from a static EngageApp call that takes a Context, not from
        // the shared instance.
        return EngageApp.getRegisteredPhoneNumbers(context)
    }
    /** Convenience method to forward receipt of a push notification */
    fun forwardPushMessage(pushMessageData: Map<String, String>) {
        getEngageApp().handlePushMessage(pushMessageData)
    }

    /** Convenience method to forward a custom token */
    fun refreshCustomToken(token: String) {
        getEngageApp().onCustomTokenRefreshed(token)
    }

    /** Convenience method to forward permission change */
    fun onPermissionChanged() {
        getEngageApp().onPermissionChanged()
    }
    
    /** Convenience method to register engage number */
    fun registerNumber(number: String, registrationHandler: EngageRegistrationHandler) {
        getEngageApp().register(number, registrationHandler)
    }

    /** Setup custom logging interceptor */
    fun registerLogInterceptor() {
        EngageApp.Settings.setLoggingInterceptor(object :
            IEngageLoggingInterceptor {
            override fun intercept(message: String, level: Int) {
                // Levels other than these five, such as Log.ASSERT, match no branch and are
                // dropped without logging.
                when (level) {
                    Log.VERBOSE -> LogUtil.verbose("engage.app", message)
                    Log.DEBUG -> LogUtil.debug("engage.app", message)
                    Log.INFO -> LogUtil.info("engage.app", message)
                    Log.WARN -> LogUtil.warn("engage.app", message)
                    // A new Throwable is passed only because LogUtil.error takes one, so its stack
                    // trace points here and not at the Engage failure.
                    Log.ERROR -> LogUtil.error("engage.app", message, Throwable())
                }
            }
        })

        // Debug builds forward every Engage message and other builds forward only errors. The
        // interceptor is set first, so either level reaches LogUtil.
        if (buildUtils.isDebugBuild()) {
            EngageApp.Settings.setMinimumLoggingLevel(Log.VERBOSE)
        } else {
            EngageApp.Settings.setMinimumLoggingLevel(Log.ERROR)
        }
    }

    /** Convenience method to unregister engage number */
    fun unregisterNumber(number: String, handler: EngageUnregistrationHandler) {
        getEngageApp().unregister(number, handler)
    }
}
