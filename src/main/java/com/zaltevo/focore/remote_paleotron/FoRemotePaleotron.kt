/*
 * Serves the Neotron service interfaces from the single instance, caching each service in a
 * nullable field the first time it is asked for. init() must run before any getter, because every
 * service is built from the lateinit config. It also drops the cached services, so later requests
 * build new ones from the new config. The registration service is the exception and is built anew
 * on each call. The companion also holds the Realm configuration that the local database classes
 * open.
 */
package com.zaltevo.focore.remote_paleotron

import com.zaltevo.focore.remote.services.FoRegistrationService
import com.zaltevo.focore.remote_neotron.IFoRemoteNeotron
import com.zaltevo.focore.remote_neotron.services.FoNeotronAnalyticsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeaturesAndUserPrefsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeedbackService
import com.zaltevo.focore.remote_neotron.services.FoNeotronLookupService
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronAnalyticsServiceImpl
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronCallLogService
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronFeaturesAndUserPrefsServiceImpl
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronFeedbackServiceImpl
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronLookupService
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronMataServiceImpl
import com.zaltevo.focore.remote_paleotron.services_impl.FoPaleotronRegistrationServiceImpl
import io.realm.RealmConfiguration

/**
 * The app's own local implementation of the Neotron services, over its own Realm. init() hands it
 * the config that its services answer from; each service is built on first request.
 */
class FoRemotePaleotron private constructor() : IFoRemoteNeotron {

    /**
     * Read by every getter. Reading it before init() throws UninitializedPropertyAccessException.
     */
    private lateinit var config: PaleotronConfig
    /**
     * Cached services: null means not yet built for the current config.
     */
    private var lookupService: FoNeotronLookupService? = null
    private var feedbackService: FoNeotronFeedbackService? = null
    private var mataService: FoNeotronMataService? = null
    private var analyticsService: FoNeotronAnalyticsService? = null
    private var featuresAndUserPrefsService: FoNeotronFeaturesAndUserPrefsService? = null
    private var callLogService: FoNeotronCallLogService? = null

    /**
     * Clearing the caches is needed here; otherwise services built from an earlier config would
     * keep answering.
     */
    fun init(config: PaleotronConfig) {
        this.config = config
        lookupService = null
        feedbackService = null
        mataService = null
        analyticsService = null
        featuresAndUserPrefsService = null
        callLogService = null
    }

    /**
     * Not cached, so each call gets a fresh instance built from the current config.
     */
    override fun getRegistrationService(): FoRegistrationService = FoPaleotronRegistrationServiceImpl(config)

    override fun lookupService(): FoNeotronLookupService =
        lookupService ?: FoPaleotronLookupService(config).also { lookupService = it }

    override fun feedbackService(): FoNeotronFeedbackService =
        feedbackService ?: FoPaleotronFeedbackServiceImpl(config).also { feedbackService = it }

    override fun mataService(): FoNeotronMataService =
        mataService ?: FoPaleotronMataServiceImpl(config).also { mataService = it }

    override fun analyticsService(): FoNeotronAnalyticsService =
        analyticsService ?: FoPaleotronAnalyticsServiceImpl(config).also { analyticsService = it }

    override fun featuresAndUserPrefsService(): FoNeotronFeaturesAndUserPrefsService =
        featuresAndUserPrefsService
            ?: FoPaleotronFeaturesAndUserPrefsServiceImpl(config).also { featuresAndUserPrefsService = it }

    /** The call log starts out holding the config's mock call log items. */
    override fun callLogService(): FoNeotronCallLogService =
        callLogService ?: FoPaleotronCallLogService(config).also {
            // Seeds the new store with the config's mock items. Both callbacks are empty, so any
            // error from the insert is ignored. Seeding repeats the first time the service is
            // rebuilt after each init().
            it.insertCallLogItems(config.mockCallLogItems).subscribe({}, {})
            // The service is cached only after the seeding call, so a later request reuses it
            // without seeding again.
            callLogService = it
        }

    companion object {
        @JvmField
        val instance = FoRemotePaleotron()

        /**
         * Built once with the companion. The single file name is shared by everything that calls
         * getRealmConfiguration().
         */
        private val realmConfiguration = RealmConfiguration.Builder().name("paleotron.realm").build()

        @JvmStatic
        fun getRealmConfiguration(): RealmConfiguration = realmConfiguration
    }
}
