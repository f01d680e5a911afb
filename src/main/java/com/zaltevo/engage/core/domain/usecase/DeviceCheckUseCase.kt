package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.util.EngageUtils

/** Whether this device takes content now: the SDK is enabled. */
class DeviceCheckUseCase {
    fun execute(context: Context): Boolean = EngageUtils.isEnabled(context)
}
