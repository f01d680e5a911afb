/*
 * Each subclass fixes a code and a status in its constructor, so one instance carries both numbers
 * sent for it. Different classes can share a pair. For example, StageOneEvent.Started and
 * StageOne.PushStageOneSecond are both code 1, status 0, so the numbers alone cannot tell them
 * apart.
 */
package com.zaltevo.engage.core.service.analytics

/**
 * A telemetry event, sent as its code (what happened) and status (how it went). Codes:
 * 1 challenge init, 2 challenge completion, 3 registration, 4 device standby state, 5 end of
 * a shown content; ErrorEvent carries its values as they came.
 */
sealed class Event(val code: Int, val status: Int) {

    /**
     * Status comes first here but is passed second to Event, so ErrorEvent(5, 2) has code 2 and
     * status 5.
     */
    class ErrorEvent(status: Int, code: Int) : Event(code, status)

    /**
     * Started and Skipped share status 0; Retried and Failed share status 1.
     */
    sealed class StageOneEvent(status: Int) : Event(1, status) {
        class Started : StageOneEvent(0)
        class Skipped : StageOneEvent(0)
        class Retried : StageOneEvent(1)
        class Failed : StageOneEvent(1)
    }

    /**
     * Each of statuses 0, 1 and 2 is used by two classes.
     */
    sealed class StageTwoEvent(status: Int) : Event(2, status) {
        class Completed : StageTwoEvent(0)
        class Finished : StageTwoEvent(0)
        class Failed : StageTwoEvent(1)
        class Pending : StageTwoEvent(1)
        class Verified : StageTwoEvent(2)
        class Done : StageTwoEvent(2)
    }

    sealed class StageOne(status: Int) : Event(1, status) {
        class PushStageOneSecond : StageOne(0)
        class SmsStageOneSecond : StageOne(0)
        class PushStageOneFirst : StageOne(1)
        class SmsStageOneFirst : StageOne(1)
    }

    sealed class StageTwo(status: Int) : Event(2, status) {
        class PushStageTwoSecond : StageTwo(0)
        class SmsStageTwoThird : StageTwo(0)
        class PushStageTwoFirst : StageTwo(1)
        class SmsStageTwoSecond : StageTwo(1)
        class PushStageTwoLast : StageTwo(2)
        class SmsStageTwoLast : StageTwo(2)
    }

    sealed class Registration(status: Int) : Event(3, status) {
        class SuccessEvent : Registration(0)
    }

    sealed class DeviceState(status: Int) : Event(4, status) {
        class Active : DeviceState(0)
        class WorkingSet : DeviceState(1)
        class Frequent : DeviceState(2)
        class Rare : DeviceState(3)
        class Unknown : DeviceState(4)
    }

    /** Status = 10 * end reason + permission state (0 ok, 1 no permission, 2 gone, 3 unknown). */
    sealed class Reason(status: Int) : Event(5, status) {
        class Other : Reason(0)
        /**
         * RingStopOk is end reason 1 with permission ok: 10*1+0 = 10. TtlUnknown further down is
         * 10*4+3 = 43.
         */
        class RingStopOk : Reason(10)
        class RingStopNoPermission : Reason(11)
        class RingStopNonExistent : Reason(12)
        class RingStopUnknown : Reason(13)
        class KillOk : Reason(20)
        class KillNoPermission : Reason(21)
        class KillNonExistent : Reason(22)
        class KillUnknown : Reason(23)
        class CallEndedOk : Reason(30)
        class CallEndedNoPermission : Reason(31)
        class CallEndedNonExistent : Reason(32)
        class CallEndedUnknown : Reason(33)
        class TtlOk : Reason(40)
        class TtlNoPermission : Reason(41)
        class TtlNonExistent : Reason(42)
        class TtlUnknown : Reason(43)
    }
}

/** The block's value, or null when it throws. */
internal inline fun <T> catching(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    // Only Exception is caught, so Errors still propagate. A throwing block and a block that
    // returns null both give null, so the caller cannot tell them apart.
    null
}
