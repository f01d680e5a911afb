/*
 * Sets up the shared FoRemote client with Neotron base URLs and hands out cached service
 * implementations. init initializes FoRemote, then registers the default URLs through updateUrls.
 * updateUrls clears FoRemote's services and every cached implementation before registering five
 * API interfaces against the new URLs. Each service getter creates its implementation on first
 * call and reuses it afterwards. Because updateUrls nulls the cache, the first call after a URL
 * change builds a new instance instead of returning one created under the old URLs.
 */
package com.zaltevo.focore.remote_neotron

import android.app.Application

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote.FoRemote.ServiceCollection
import com.zaltevo.focore.remote.FoRemote.ServiceRegistry
import com.zaltevo.focore.remote.RemoteConfig
import com.zaltevo.focore.remote.services.FoRegistrationService
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronActivityLogApi
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronApi
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronMataApi
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronMetroApi
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronTmoAccountApi
import com.zaltevo.focore.remote_neotron.services.FoNeotronAnalyticsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeaturesAndUserPrefsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeedbackService
import com.zaltevo.focore.remote_neotron.services.FoNeotronLookupService
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronAnalyticsServiceImpl
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronCallLogServiceImpl
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronFeaturesAndUserPrefsServiceImpl
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronFeedbackServiceImpl
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronLookupServiceImpl
import com.zaltevo.focore.remote_neotron.services_impl.FoNeotronMataServiceImpl

object FoRemoteNeotron: IFoRemoteNeotron {

    /**
     * Cached service instances: each is null until its getter first runs, and updateUrls resets it
     * to null.
     */
    private var lookupService: FoNeotronLookupService? = null
    private var feedbackService: FoNeotronFeedbackService? = null

    private var mataService: FoNeotronMataService? = null
    private var analyticsService: FoNeotronAnalyticsService? = null

    private var featuresAndUserPrefsService: FoNeotronFeaturesAndUserPrefsService? = null
    private var callLogService: FoNeotronCallLogService? = null

    /**
     * FoRemote.initialize runs before any services are registered, so the registry below is
     * installed on an initialized client.
     */
    fun init(app: Application, config: RemoteConfig) {
        FoRemote.also {
            it.initialize(app, config)
        }
        // A no-argument UrlConfig uses the default address for every endpoint.
        val urlConfig = UrlConfig()
        updateUrls(urlConfig)
    }

    /**
     * The caller can supply a UrlConfig with different base URLs and switch endpoints at runtime;
     * cached services are rebuilt on next use.
     */
    fun updateUrls(urlConfig: UrlConfig) {
        FoRemote.also {
            // Registrations are cleared and the caches dropped before the new registry is added.
            // Without the null assignments, getters would keep returning instances created before
            // the change.
            it.clearServices()
            lookupService = null
            feedbackService = null
            featuresAndUserPrefsService = null
            callLogService = null
            analyticsService = null
            mataService = null

            // populate maps each API interface to a base URL. The Metro and TmoAccount interfaces
            // declare no endpoints but are still registered.
            it.registerServices(object : ServiceRegistry {
                override fun populate(collector: ServiceCollection) {
                    collector.addService(FoNeotronActivityLogApi::class.java, urlConfig.activityUrl)

                    collector.addService(FoNeotronApi::class.java, urlConfig.neotronUrl)
                    collector.addService(FoNeotronMetroApi::class.java, urlConfig.metroUrl)
                    collector.addService(FoNeotronTmoAccountApi::class.java, urlConfig.tmoUrl)

                    collector.addService(FoNeotronMataApi::class.java, urlConfig.mataV2Url)
                }
            })
        }
    }

    /**
     * All six getters follow the same pattern: create on first call, cache, return the cached
     * instance on later calls.
     */
    override fun lookupService(): FoNeotronLookupService {
        if (lookupService == null) {
            lookupService = FoNeotronLookupServiceImpl()
        }
        // On this thread the field was assigned just above if it was null, so the assertion does
        // not throw here.
        return lookupService!!
    }

    override fun feedbackService(): FoNeotronFeedbackService {
        if (feedbackService == null) {
            feedbackService = FoNeotronFeedbackServiceImpl()
        }
        return feedbackService!!
    }

    /**
     * The registration service is not cached here; every call asks FoRemote for it.
     */
    override fun getRegistrationService(): FoRegistrationService {
        return FoRemote.getRegistrationService()
    }

    override fun mataService(): FoNeotronMataService {
        if (mataService == null) {
            mataService = FoNeotronMataServiceImpl()
        }
        return mataService!!
    }

    override fun analyticsService(): FoNeotronAnalyticsService {
        if (analyticsService == null) {
            analyticsService = FoNeotronAnalyticsServiceImpl()
        }
        return analyticsService!!
    }

    override fun featuresAndUserPrefsService(): FoNeotronFeaturesAndUserPrefsService {
        if (featuresAndUserPrefsService == null) {
            featuresAndUserPrefsService = FoNeotronFeaturesAndUserPrefsServiceImpl()
        }
        return featuresAndUserPrefsService!!
    }

    override fun callLogService(): FoNeotronCallLogService {
        if (callLogService == null) {
            callLogService = FoNeotronCallLogServiceImpl()
        }
        return callLogService!!
    }
}
