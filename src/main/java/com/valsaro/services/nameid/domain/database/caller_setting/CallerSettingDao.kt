package com.valsaro.services.nameid.domain.database.caller_setting

import com.valsaro.services.nameid.model.CallerSetting

/**
 * The user's stored block/allow/voicemail settings, one per number.
 */
interface CallerSettingDao {
    /** An unmanaged copy of the number's setting, or null. */
    fun getByNumber(e164Number: String): CallerSetting?

    fun save(callerSetting: CallerSetting)

    fun saveAll(callerSettings: List<CallerSetting>)

    fun deleteByNumber(e164Number: String)

    fun deleteByNumbers(e164Numbers: List<String>)

    fun resetAllStates()

    /** Removes every stored setting. */
    fun clear()
}
