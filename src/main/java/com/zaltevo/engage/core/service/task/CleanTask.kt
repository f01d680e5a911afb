/*
 * Periodic WorkManager job that purges stored content by TTL, dismisses any shown overlay, and
 * triggers a token refresh when the display-content permission state differs from the last
 * recorded one. The three steps run in order inside one try, so a failure in an earlier step skips
 * the later ones. The error is only logged and the worker still reports success, so WorkManager
 * does not retry and the periodic schedule continues.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.usecase.CleanupTtlUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionCheckUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.source.ComponentProviderImpl
import com.zaltevo.engage.core.repo.source.ContentRepositoryImpl
import com.zaltevo.engage.core.repo.source.ReportRepositoryImpl
import com.zaltevo.engage.core.service.analytics.AnalyticsManagerImpl
import com.zaltevo.engage.core.util.log.L

/**
 * Worker to handle the clean task.
 *
 * The worker by default is scheduled for every 15 minutes.
 */
class CleanTask(context: Context, params: WorkerParameters) : Worker(context, params) {

  /**
   * Builds the TTL cleanup use case once and caches it in DependencyModule.sessionRepo, reusing
   * the shared analytics manager or creating and caching one. It then runs the use case with only
   * the context set. EngageDatabase.instance must be non-null on the first build; otherwise the
   * resulting exception is caught and logged by doWork.
   */
  fun performCleanup(context: Context) {
    DependencyModule.sessionRepo =
        DependencyModule.sessionRepo
            ?: CleanupTtlUseCase(
                ContentRepositoryImpl(EngageDatabase.instance!!),
                ReportRepositoryImpl(),
                ComponentProviderImpl(),
                analyticsManager =
                    (DependencyModule.analyticsManager ?: AnalyticsManagerImpl()).also {
                      DependencyModule.analyticsManager = it
                    },
            )

    DependencyModule.sessionRepo!!.run(CleanupTtlUseCase.Params(context, null, null, null))
  }

  override fun doWork(): Result {
    try {
      L.i("Doing clean work")
      val applicationContext = applicationContext

      // clean up stored content
      performCleanup(applicationContext)

      // dismiss overlays if they are there
      val overlayManager: IOverlayComponent? = ComponentRegistry.components.overlay
      val result = overlayManager?.dismissOverlay(applicationContext)
      // A null result means the overlay component is not registered, or dismissOverlay returned
      // null; either way it is logged, not treated as an error.
      if (result == null) {
        L.i("Overlay module does not exist")
      }

      // refresh a token if permissions have changed
      val permissionCheck = DependencyModule.provideRegisterUseCase()
      val hasExpectedPermissions: Boolean =
          permissionCheck.execute(
              PermissionCheckUseCase.Params(
                  applicationContext,
                  ContactKind.ANY_TO_DISPLAY_CONTENT,
              )
          )

      val sharedPreferences =
          applicationContext
              .applicationContext
              .getSharedPreferences(
                  "cyd_storage",
                  Context.MODE_PRIVATE,
              )
      // The flag defaults to false when it was never stored, so a first run with permissions
      // granted counts as a change and refreshes the token; this worker only reads the flag.
      val hadExpectedPermissions = sharedPreferences.getBoolean("engage_had_permissions", false)

      if (hadExpectedPermissions != hasExpectedPermissions) {
        L.i("Refreshing the token because permissions changed")
        L.i(
            "permissions now: $hasExpectedPermissions - permissions before $hadExpectedPermissions"
        )
        DependencyModule.provideEngageFlowUseCase()
            .run(
                TokenRefreshUseCase.Params(
                    context = applicationContext,
                )
            )
      }
    } catch (error: Throwable) {
      L.e("Encountered an error while doing background task.", error)
    }

    return Result.success()
  }
}
