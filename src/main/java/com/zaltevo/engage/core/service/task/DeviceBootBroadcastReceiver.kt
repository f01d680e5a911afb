package com.zaltevo.engage.core.service.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.util.log.L

/**
 * DeviceBootBroadcastReceiver listening for the device restart broadcast action. In case, when the
 * broadcast is received we are starting the refresh and clean up tasks again.
 */
class DeviceBootBroadcastReceiver : BroadcastReceiver() {

  /**
   * Only BOOT_COMPLETED reschedules the periodic work. Other actions are logged and ignored.
   */
  override fun onReceive(context: Context, intent: Intent?) {
    if (intent == null) {
      L.d("intent received and it is null")
      return
    }

    try {
      if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
        L.d("Boot completed, starting the clean up task again")

        DependencyModule.taskRepo =
            DependencyModule.taskRepo ?: TaskScheduler(EngageAppParams)
        DependencyModule.taskRepo!!.schedulePeriodicRefresh(context)
      } else {
        L.d("action is not correct, received ${intent.action}")
      }
    } catch (ex: NullPointerException) {
      L.e(ex)
    }
  }
}
