package com.valsaro.services.nameid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.valsaro.services.nameid.domain.database.account.FeaturesDAOImpl
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.features.ObserveAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.network.AnalyticsInterceptor
import com.valsaro.services.nameid.network.AuthorizationHeaderInterceptor
import com.valsaro.services.nameid.network.mata.MataServiceProvider
import com.valsaro.services.nameid.repository.mata.FeaturesRepositoryImpl
import com.valsaro.services.nameid.repository.vbc.EngageAppWrapper
import com.valsaro.services.nameid.utility.BuildConfigWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.zaltevo.focore.remote.RemoteConfig
import com.zaltevo.focore.remote.RemoteConfig.RemoteConfigBuilder.TimeBundle
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import io.realm.Realm
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The application class named in the manifest. It keeps the process-wide instance and the
 * activity in front, and sets up each part of the app once, when the process starts.
 */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        globalInstance = this
        registerActivityLifecycleCallbacks(CurrentActivityTracker)
        Realm.init(this)
        val timeout = TimeBundle(30, TimeUnit.SECONDS)
        val licenseUrl = UrlConfig().metroUrl
        FoRemoteNeotron.init(this, RemoteConfig.RemoteConfigBuilder(licenseUrl, licenseUrl, timeout, timeout, timeout)
            .addInterceptor(AuthorizationHeaderInterceptor()).addInterceptor(AnalyticsInterceptor()).build())
        FoRemotePaleotron.instance.init(MockDataConfig)
        v = ObserveAccountStateUseCase(getFeaturesRepository()).accountStateIn(GlobalScope)
        SubscriptionHelper.setAccountStateFlow(v)
        EngageAppWrapper.registerLogInterceptor()
    }

    private var activityTabIndex = 0
    fun getActivityTabIndex() = activityTabIndex
    fun setActivityTabIndex(index: Int) { activityTabIndex = index }

    /** Remembers the resumed activity, so that code without a context can reach the screen. */
    private object CurrentActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (currentActivity?.get() === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        private lateinit var globalInstance: MainApplication
        private var currentActivity: WeakReference<Activity>? = null
        private var featuresRepository: FeaturesRepository? = null

        /** The account state, observed from the account features for the life of the process. */
        lateinit var v: StateFlow<@JvmSuppressWildcards AccountState>

        /** The account features (MATA), through the mock service when MockDataConfig says so. */
        @JvmStatic
        @Synchronized
        fun getFeaturesRepository(): FeaturesRepository = featuresRepository ?: FeaturesRepositoryImpl(
            MataServiceProvider(FoRemoteNeotron, FoRemotePaleotron.instance, MockDataConfig),
            FeaturesDAOImpl(), PreferenceUtils, BuildConfigWrapper()
        ).also { featuresRepository = it }

        /** The stored account features changed; the account state follows them by itself. */
        @JvmStatic
        fun onAccountFeaturesChanged() = EventManager.logEvent(getAppContext(), "account_features_changed")

        @JvmStatic
        fun getGlobalInstance(): MainApplication = globalInstance

        @JvmStatic
        fun getAppContext(): Context? =
            if (::globalInstance.isInitialized) globalInstance.applicationContext else null

        @JvmStatic
        fun getCurrentActivity(): Activity? = currentActivity?.get()

        /** An analytics event with its parameters, each key paired with the value at its index. */
        @JvmStatic
        fun logAnalyticsEvent(name: String, keys: Array<String>, values: Array<String>) =
            EventManager.logEvent(getAppContext(), name, keys.zip(values).toMap())

        @JvmStatic
        fun sendAnalyticsEvent(name: String, keys: Array<String>, values: Array<String>) = logAnalyticsEvent(name, keys, values)

        /** A trail mark in the app's log for reading a later failure. */
        @JvmStatic
        fun leaveBreadcrumb(name: String, keys: Array<String>, values: Array<String>) =
            LogUtil.info("Breadcrumb", "$name ${keys.zip(values).toMap()}")
    }
}
