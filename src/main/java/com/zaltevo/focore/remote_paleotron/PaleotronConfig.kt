package com.zaltevo.focore.remote_paleotron

import com.zaltevo.focore.remote.model.registration.LicenseResponse
import com.zaltevo.focore.remote.model.registration.LicenseState
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.settings.FeatureState
import java.util.Date

/**
 * What the local (paleotron) services answer, the errors they simulate, and which services the app
 * takes from them instead of the servers. The app's MockDataConfig implements it.
 */
interface PaleotronConfig {
    val isDebugFlag: Boolean
    val isFeatureEnabled: Boolean
    val isMockEnabled: Boolean
    val isMockingDisabled: Boolean
    val isNotMocked: Boolean

    var shouldMockUserPreference: Boolean
    var mockCallLogItemsEnabled: Boolean
    var shouldMockLookupItems: Boolean
    var shouldMockMessageTracking: Boolean
    var shouldMockFeedbackService: Boolean
    var shouldMockRegistrationService: Boolean
    var shouldMockMetroService: Boolean
    var shouldMockTmoService: Boolean
    val shouldMockMataService: Boolean
    var shouldMockFeatureState: Boolean

    val mockCallLogItems: List<CallLog.CallLogItem>
    val mockLookupResponses: List<LookupResponse>
    val eventSummary: EventSummary
    val licenseState: LicenseState
    val mockDeviceId: String
    val cacheTtlSeconds: Int
    val sampleCount: Int
    val planCode: String
    val fallbackTag: String?
    val mockAccountType: String?
    val mockCategories: String?
    val mockStatus: String?
    val mockLineIds: String
    val blockListId: String
    val recentDate: Date
    val futureDate: Date

    val subscriptionError: Throwable?
    val userError: Throwable?
    val callLogError: Throwable?
    val lookupError: Throwable?
    val feedbackError: Throwable?
    val mataError: Throwable?
    val eventError: Throwable?
    val featureStateError: Throwable?
    val metroError: Throwable?
    val tmoError: Throwable?
    val registrationError: Throwable?

    /** When true, the local analytics service answers every post with a 500. */
    val analyticsAlwaysFails: Boolean get() = false

    /** When true, the local feedback service answers every report with a 500. */
    val reportAlwaysFails: Boolean get() = false

    /** The feature state the local service answers. */
    val mockFeatureState: FeatureState get() = FeatureState(mockStatus)

    /** Customer type of the local feature service's user status (1, postpaid). */
    fun getLifeStatus(): Int = 1

    /** Customer status of the local feature service's user status. */
    fun getDynamicStatus(): String = planCode

    /** Whether that user is the primary account holder. */
    fun getLifeStatusSync(): Boolean = false

    /** Whether that user may upgrade. */
    fun getDynamicStatusSync(): Boolean = false

    /** What the local registration answers: it grants no licence. */
    fun getRegistrationResponseToReturn(): LicenseResponse = LicenseResponse(LicenseState.INACTIVE)
}
