package com.valsaro.services.nameid.manage

import com.valsaro.services.nameid.model.CallerSetting

/**
 * The contracts of the Manage page: its lists of numbers (PNB: allow, block, voicemail) and the
 * model behind them.
 */
class Manage {

    /** The lists of the Manage page; each holds the numbers that have one caller-setting action. */
    enum class PNBTab(val disposition: CallerSetting.Action) {
        Allow(CallerSetting.Action.APPROVED),
        Block(CallerSetting.Action.BLOCKED),
        Voicemail(CallerSetting.Action.VOICEMAIL)
    }

    /** How a number is added from the Manage page; no screen names one yet. */
    enum class ActivityType

    interface Model {
        fun isActive(): Boolean
        fun trackPnbAdd(page: PNBTab)
        fun countCallerSettings(action: Int): Int
        fun clearNeotron()
    }
}
