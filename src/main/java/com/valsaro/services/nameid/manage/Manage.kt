package com.valsaro.services.nameid.manage

import com.valsaro.services.nameid.settings.catMan.Disposition

/**
 * The user's block, allow and voicemail lists: their tabs, and what the lists screen needs of the
 * data below it.
 */
interface Manage {

    /** The tab of each list, with what happens to the calls of the numbers on it. */
    enum class PNBTab(val disposition: Disposition) {
        Block(Disposition.Release),
        Allow(Disposition.Continue),
        Voicemail(Disposition.SendToVoicemail)
    }

    /** Where numbers are picked from to add to a list. */
    enum class ActivityType {
        Recent,
        Contacts,
        Dialpad
    }

    interface Model {
        /** The lists can be changed only while the subscription is usable. */
        fun isActive(): Boolean

        /** Starts the beacon of adding numbers to [page]'s list. */
        fun trackPnbAdd(page: PNBTab)

        /** How many stored settings have this CallerSetting.Action value. */
        fun countCallerSettings(action: Int): Int

        /** Drops the stored settings, to be fetched again from the server. */
        fun clearNeotron()
    }
}
