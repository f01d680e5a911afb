/*
 * Supplies the PaleotronConfig values that services read when they serve canned data. Fixed values
 * are set once, when the object is first accessed; these include the error slots, plan code,
 * categories, line ids and both dates. The list-valued and summary properties are getters, so they
 * build new objects on every read. Each mock switch reads or writes a boolean in PreferenceUtils
 * under its own key. A toggle therefore survives restarts, and it reads false until something
 * saves it.
 */
package com.valsaro.services.nameid

import com.zaltevo.focore.remote.model.registration.LicenseState
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.mata.SubscriberDetailsResponse
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper
import java.util.Date

object MockDataConfig : PaleotronConfig {

    override val isDebugFlag: Boolean = false

    /**
     * The getter and setter share one key string, so changing it in only one of them would split
     * the stored flag in two.
     */
    override var shouldMockUserPreference: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_USER_PREFERENCE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_USER_PREFERENCE", value)
        }

    //SDK Server Environment
    var environment = "sit"

    /**
     * A getter rather than a stored list, so each read builds three new items stamped with the
     * current Date().toString(), and two reads can differ in their time text.
     */
    override val mockCallLogItems: List<CallLog.CallLogItem>
        get() = listOf(
            CallLog.CallLogItem(
                "Alex Sample", "15555550100", null, 0,
                Date().toString(), null, 0, -1, null, true, 364, null
            ),
            CallLog.CallLogItem(
                "Test Call", "12345678902", null, 0,
                Date().toString(), null, 0, 2, null, false, 876, null
            ),
            CallLog.CallLogItem(
                "Unknown", "12345678901", null, 0,
                Date().toString(), null, 0, 1, null, false, 364, null
            )
        )

    override val mockDeviceId = "3e672d30-b65f-11ea-9cff-0ebf0ef8179e"
    /**
     * 604800 seconds is 7 × 24 × 3600, which is seven days.
     */
    override val cacheTtlSeconds = 604800
    override var mockCallLogItemsEnabled: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_CALL_LOG_ITEMS", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_CALL_LOG_ITEMS", value)
        }

    override val mockLookupResponses: List<LookupResponse>
        get() = listOf(LookupResponse("15011234567",
            "example lookup name", null, 0, -1, "The other guys", "mobile", 12, null))

    override val isFeatureEnabled = true
    override val isMockEnabled = true

    override var shouldMockLookupItems: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_LOOKUP_ITEMS", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_LOOKUP_ITEMS", value)
        }

    /**
     * There is no setter here, so this only reads the stored flag and returns false when the key
     * has never been saved.
     */
    val shouldMockAnalyticsEvent: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_ANALYTICS_EVENT", false)

    /**
     * Built again on each read with an empty list, so callers never share one instance.
     */
    override val eventSummary: EventSummary
        get() = EventSummary(1, 50, false, emptyList())

    override val licenseState: LicenseState = LicenseState.ACTIVE

    override var shouldMockMessageTracking: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_MESSAGE_TRACKING", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_MESSAGE_TRACKING", value)
        }

    override var shouldMockFeedbackService: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_FEEDBACK_SERVICE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_FEEDBACK_SERVICE", value)
        }

    /**
     * Every property in this object whose name ends in Error is null.
     */
    override val subscriptionError: Throwable? = null

    override val planCode = "A"

    override val userError: Throwable? = null

    override val isMockingDisabled: Boolean = false

    override val callLogError: Throwable? = null

    override val lookupError: Throwable? = null

    override val feedbackError: Throwable? = null

    override val mataError: Throwable? = null

    override val eventError: Throwable? = null

    override val featureStateError: Throwable? = null

    override val fallbackTag: String? = null

    override var shouldMockRegistrationService: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_REGISTRATION_SERVICE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_REGISTRATION_SERVICE", value)
        }

    override var shouldMockMetroService: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_METRO_SERVICE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_METRO_SERVICE", value)
        }

    override var shouldMockTmoService: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_TMO_SERVICE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_TMO_SERVICE", value)
        }

    /**
     * Read-only, like shouldMockAnalyticsEvent, so it returns false until true is stored under
     * this key.
     */
    override val shouldMockMataService: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_MATA_SERVICE", false)

    override var shouldMockFeatureState: Boolean
        get() = PreferenceUtils.getBooleanPreference("PREF_SHOULD_MOCK_FEATURE_STATE", false)
        set(value) {
            PreferenceUtils.saveBooleanPreference("PREF_SHOULD_MOCK_FEATURE_STATE", value)
        }

    override val isNotMocked: Boolean = false

    override val sampleCount = 1

    override val mockAccountType: String? = null

    /**
     * A single comma-separated string, not a parsed list.
     */
    override val mockCategories: String? = "CNAMMPCS,SCAMID,SCAMID-BLK"

    override val mockStatus: String? = "active"

    override val metroError: Throwable? = null

    override val tmoError: Throwable? = null

    override val registrationError: Throwable? = null

    /**
     * Also kept as one comma-separated string rather than a list of numbers.
     */
    override val mockLineIds: String = "1,3,5,6,7,8,10,14,17,18,19,20"

    override val blockListId: String = "BLK2"

    var identifierType = "msisdn"

    /**
     * Created once at initialization, unlike the getter-backed mock lists above, so every reader
     * gets the same instance.
     */
    val mockSubscriberDetails = SubscriberDetailsResponse(
        "ban", "pahId", "accountType", "accountSubType", "customerType", "brand", emptyList()
    )

    /**
     * Copied from the enum's typeLetter or typeString at initialization, so it follows the enum if
     * those values change.
     */
    val mockSubscriptionType: String = SubscriptionHelper.SubscriptionType.FREE.typeLetter

    val mockSubscriptionStatus: String = SubscriptionHelper.SubscriptionStatus.NOT_FOUND.typeString

    val mockCustomerType = CustomerType.Postpaid.toString()


    /**
     * Fixed at first initialization, not on each read. One day is 24*60*60*1000 = 86,400,000 ms,
     * and times 2 gives 172,800,000, so this date is two days before that moment. The product
     * stays within Int range before it is subtracted from the Long.
     */
    override val recentDate = Date((System.currentTimeMillis() - (24 * 60 * 60 * 1000) * 2))

    /**
     * One day (86,400,000 ms) after first initialization, and like recentDate it does not move as
     * time passes.
     */
    override val futureDate = Date((System.currentTimeMillis() + 24 * 60 * 60 * 1000))
}
