package com.valsaro.services.nameid.settings.catMan

/**
 * Enumeration indicating what to do with a call.
 */
enum class Disposition(val value: Int)
{
    Continue(0),
    Release(1),
    SendToVoicemail(3)
}
