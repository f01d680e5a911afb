/*
 * Daily WorkManager job that refreshes the push token and records a telemetry event with the app
 * standby bucket. It also runs the daily command check for verified devices and uploads batched
 * events. The token refresh and the event upload sit in separate try blocks that only log errors,
 * so a failed refresh still lets telemetry and upload run. The analytics manager in
 * DependencyModule is shared state: it is created on demand and receives the stashed event. Later
 * in the same run, the stashed events are stored before the batch use case sends them.
 */
package com.zaltevo.engage.core.service.task

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.usecase.BatchEventsUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.source.TokenRepositoryImpl
import com.zaltevo.engage.core.repo.source.NumberRepositoryImpl
import com.zaltevo.engage.core.service.analytics.AnalyticsManagerImpl
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.network.source.TelSource
import com.zaltevo.engage.core.util.EngageSettings
import com.zaltevo.engage.core.util.log.L
import java.util.UUID

/**
 * Worker to handle the daily refresh task.
 *
 * The worker by default is scheduled for every 24 hours.
 */
class DailyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

  override fun doWork(): Result {

    try {
      L.v("Daily work started")
      // With a Firebase component, the flow use case handles the refresh with its API level check
      // enabled. Otherwise the token is fetched directly, which requires provideDeviceRepo to
      // return a TokenRepositoryImpl. A non-null token is then passed on as a custom token.
      if (ComponentRegistry.components.firebaseComponent != null) {
        DependencyModule.provideEngageFlowUseCase()
            .run(
                TokenRefreshUseCase.Params(
                    applicationContext,
                    isApiLevelCheckEnable = true,
                )
            )
      } else {
        L.i("Refreshing custom token through worker")
        val deviceTokenRepo = DependencyModule.provideDeviceRepo()
        (deviceTokenRepo as TokenRepositoryImpl).fetchToken(applicationContext)?.let { token ->
          EngageApp.getInstance().onCustomTokenRefreshed(token)
        }
      }
    } catch (error: Throwable) {
      L.e("Encountered an error while doing refresh task.", error)
    }

    // Standby buckets exist from Android 9 (API 28). Older devices, and buckets not listed here
    // such as restricted, report Unknown.
    val activeAppStandbyBucket =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          with(applicationContext.getSystemService(Context.USAGE_STATS_SERVICE)
                  as UsageStatsManager) {
            when (appStandbyBucket) {
              UsageStatsManager.STANDBY_BUCKET_ACTIVE -> Event.DeviceState.Active()
              UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> Event.DeviceState.WorkingSet()
              UsageStatsManager.STANDBY_BUCKET_FREQUENT -> Event.DeviceState.Frequent()
              UsageStatsManager.STANDBY_BUCKET_RARE -> Event.DeviceState.Rare()
              else -> Event.DeviceState.Unknown()
            }
          }
        } else {
          Event.DeviceState.Unknown()
        }

    // Without a configured beacon ID, a new random UUID is used on each run, so such events cannot
    // be tied together by beacon.
    val beaconId = EngageAppParams.engageConfig?.beaconID ?: UUID.randomUUID().toString()
    DependencyModule.analyticsManager =
        DependencyModule.analyticsManager ?: AnalyticsManagerImpl()
    DependencyModule.analyticsManager!!.stashEvent(
        TelemetryEvent(
            beaconId,
            null,
            activeAppStandbyBucket,
        )
    )

    applicationContext.also { ctx ->
      L.v("Daily command check")
      // The command check runs only once at least one phone number has been registered.
      val saveAppContactsSelected = EngageApp.getRegisteredPhoneNumbers(ctx).isNotEmpty()

      if (saveAppContactsSelected) {
        DependencyModule.provideEngageUseCase().run(ctx)
      } else {
        L.v("Skipping daily command check until phone is verified")
      }
    }

    try {
      L.v("Uploading cached events")
      DependencyModule.analyticsManager =
          DependencyModule.analyticsManager ?: AnalyticsManagerImpl()
      DependencyModule.analyticsManager!!.storeStashedEvents()

      val batchEventsUseCase =
          BatchEventsUseCase(
              EngageSettings,
              NumberRepositoryImpl(EngageDatabase.instance!!),
              EngageAppParams,
              TelSource(),
          )
      batchEventsUseCase.run(applicationContext)
    } catch (error: Throwable) {
      L.e("Encountered an error while doing batching events task.", error)
    }

    return Result.success()
  }
}
