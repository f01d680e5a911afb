package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDaoRealmImpl
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable
import com.valsaro.services.nameid.utility.ContactLookup
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferencePutRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceResponse
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.realm.Realm
import io.realm.Sort
import retrofit2.HttpException
import retrofit2.Response
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * What the neotron repository needs around its requests: the account and filters it asks with,
 * the mapping of the server's answers to the app's models, and the checks of those answers.
 */
object ApiUtils {

    private const val TAG = "ApiUtils#"

    /** The kind of communication event on the server. */
    enum class CommEventType(val value: Int) {
        CALL(1),
        TEXT(2)
    }

    /** One call of the call log with the caller it came from. */
    class ActivityFromCaller(val activityItem: ActivityItem, val caller: Caller)

    /** One stored block/allow/voicemail setting with the caller it is for. */
    class SettingForCaller(val setting: CallerSetting, val caller: Caller)

    class IncorrectUserPreferenceActionError(message: String) : Exception(message)

    class ApiCallBuildError(message: String) : Exception(message)

    class RetrofitBuildError : Exception("The request could not be built")

    /**
     * A retryWhen handler for a request whose answer is not ready yet: it is tried again every
     * [delayMillis] until [maxMillis] have passed since the first failure; then the error goes on.
     */
    class TimeLimitedRetryWithDelay(private val maxMillis: Int, private val delayMillis: Int) :
        Function<Observable<Throwable>, ObservableSource<*>> {
        override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
            var firstFailure = 0L
            return errors.flatMap { error ->
                val now = System.currentTimeMillis()
                if (firstFailure == 0L) firstFailure = now
                if (now - firstFailure >= maxMillis) Observable.error<Long>(error)
                else Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            }
        }
    }

    /** Takes the outcome of a preference batch when its sender does not wait for it. */
    @JvmField
    val defaultStatusObserver: Observer<UserPreferenceStatus> = object : Observer<UserPreferenceStatus> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(status: UserPreferenceStatus) =
            LogUtil.debug(TAG, "Preferences stored: ${status.successfulItems.size}, failed: ${status.failItems.size}")
        override fun onError(e: Throwable) = LogUtil.error(TAG, "Preferences not stored", e)
        override fun onComplete() {}
    }

    //region account and filters
    /** The user's own number, which names the account in every request. */
    @JvmStatic
    fun getMsisdn(): String = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN")

    /** The highest control number of the stored call log, 0 when none is stored. */
    @JvmStatic
    fun getControlNumberId(): Int = Realm.getDefaultInstance().use { realm ->
        realm.where(ActivityItem::class.java).sort("controlNumber", Sort.DESCENDING).findFirst()?.controlNumber ?: 0
    }

    /** The call log items the app has not stored yet. */
    @JvmStatic
    fun getCallLogFilter(): String = "fromctrlnum:" + getControlNumberId()

    private fun utc(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /** Items from this date on. */
    @JvmStatic
    fun formatDateFilter(date: Date): String = "fromdate:" + utc(date)

    /** Items up to this date. */
    @JvmStatic
    fun formatDateFilterPrefix(date: Date): String = "todate:" + utc(date)

    @JvmStatic
    fun combineFilters(vararg filters: String): String = filters.filter { it.isNotEmpty() }.joinToString("|")
    //endregion

    //region answers
    /** The response when it is successful; an HttpException otherwise. */
    @JvmStatic
    fun <T> checkResponse(response: Response<T>): Response<T> =
        if (response.isSuccessful) response else throw HttpException(response)

    /**
     * Applies a preference batch's outcome to the stored settings: each stored entry gets the
     * server's id, each failed one is removed.
     */
    @JvmStatic
    fun checkStatus(status: UserPreferenceStatus): UserPreferenceStatus {
        val dao = CallerSettingDaoRealmImpl()
        for (item in status.successfulItems) {
            val number = PhoneNumberHelper.normalizeNumber(item.number)
            dao.getByNumber(number)?.let {
                it.preferenceId = item.id
                dao.save(it)
            }
        }
        if (status.failItems.isNotEmpty()) {
            LogUtil.warn(TAG, "Preferences refused: ${status.failItems.map { it.number + " " + it.description }}")
            dao.deleteByNumbers(status.failItems.map { PhoneNumberHelper.normalizeNumber(it.number) })
        }
        return status
    }

    /** The user's own entry, as the lookup service knows it. */
    @JvmStatic
    fun handleOwnLookup(response: LookupResponse) =
        LogUtil.debug(TAG, "Own number ${response.number}: name '${response.name}', line ${response.lineType}")
    //endregion

    //region requests
    @JvmStatic
    fun toPostedItem(preference: UserPreference) = UserPreferenceItemPostRequest.PostedUserPreferenceItem(
        PhoneNumberHelper.normalizeNumber(preference.e164Number), CommEventType.CALL.value, preference.action)

    @JvmStatic
    fun toUpdateRequest(preference: UserPreference) = UserPreferencePutRequest(UserPreferencePutItem(preference.action))
    //endregion

    //region mapping
    private fun parseDate(text: String?): Date {
        if (text.isNullOrBlank()) return Date()
        return try {
            Date.from(Instant.parse(text))
        } catch (e: Exception) {
            try {
                SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text) ?: Date()
            } catch (e: Exception) {
                Date()
            }
        }
    }

    private fun callType(item: CallLog.CallLogItem): CallType =
        CallType.values().firstOrNull { it.name.equals(item.type, ignoreCase = true) } ?: when (item.disposition) {
            1 -> CallType.BLOCKED
            3 -> CallType.VOICEMAIL
            else -> CallType.INCOMING
        }

    private fun toActivityItem(item: CallLog.CallLogItem, categorySuppressed: Boolean, nameSuppressed: Boolean,
                               number: String?) = ActivityItem().apply {
        id = item.id ?: item.controlNumber.toString()
        controlNumber = item.controlNumber
        date = parseDate(item.dts)
        type = callType(item).value
        e164Number = PhoneNumberHelper.normalizeNumber(number)
        bucketId = if (categorySuppressed) CategorySetting.BucketId.NONE.value else item.bucketId
        callerName = if (nameSuppressed) "" else item.name.orEmpty()
        isCallerVerified = item.callerVerified
        commEventType = item.commEventType ?: CommEventType.CALL.value
    }

    /**
     * Each call log item as an activity with its caller; with [withContacts] each gets the device
     * contact of its number.
     */
    @JvmStatic
    fun toActivitiesFromCaller(callLog: CallLog, categorySuppressed: Boolean, nameSuppressed: Boolean,
                               withContacts: Boolean): List<ActivityFromCaller> = callLog.items.map { item ->
        val activity = toActivityItem(item, categorySuppressed, nameSuppressed, item.number)
        if (withContacts) activity.contact = ContactLookup.getInstance().getContact(activity.e164Number)
        ActivityFromCaller(activity, activity.buildCaller())
    }

    /**
     * Stores the activities and their callers. A stored item keeps its reported flag and its
     * deletion mark. With [replaceAll] the items not in the list are removed; [maxCount] (when not
     * negative) keeps only the newest; with [onlyNew] stored items are left as they are; with
     * [markReported] the items are stored as reported. Returns the activities.
     */
    @JvmStatic
    fun processActivities(activities: List<ActivityFromCaller>, replaceAll: Boolean, onlyNew: Boolean,
                          maxCount: Int, markReported: Boolean): List<ActivityFromCaller> {
        val kept = activities.sortedByDescending { it.activityItem.date }
            .let { if (maxCount >= 0) it.take(maxCount) else it }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { db ->
                if (replaceAll) db.where(ActivityItem::class.java).findAll()
                    .filter { stored -> kept.none { it.activityItem.controlNumber == stored.controlNumber } }
                    .forEach { it.deleteFromRealm() }
                for (activity in kept) {
                    val item = activity.activityItem
                    val stored = db.where(ActivityItem::class.java).equalTo("controlNumber", item.controlNumber).findFirst()
                    if (stored != null && onlyNew) continue
                    if (stored != null) {
                        item.id = stored.id
                        item.isReported = stored.isReported
                        item.deleteAfter = stored.deleteAfter
                    }
                    if (markReported) item.isReported = true
                    db.copyToRealmOrUpdate(item)
                    Caller.storeInRealm(activity.caller, db)
                }
            }
        }
        return kept
    }

    @JvmStatic
    fun toRecentActivity(item: CallLog.CallLogItem, categorySuppressed: Boolean, number: String?): RecentActivityDisplayable =
        toActivityItem(item, categorySuppressed, false, number)

    /** Each summed-up event as the number's latest event of its kind. */
    @JvmStatic
    fun toRecentActivities(summary: EventSummary): List<RecentActivityDisplayable> = summary.items.map { item ->
        ActivityItem().apply {
            e164Number = PhoneNumberHelper.normalizeNumber(item.number)
            date = parseDate(item.lastEventDts)
            commEventType = item.commEventType
        }
    }

    @JvmStatic
    fun toCaller(response: LookupResponse, phoneNumber: String, categorySuppressed: Boolean, nameSuppressed: Boolean) =
        Caller().apply {
            e164Number = PhoneNumberHelper.normalizeNumber(phoneNumber)
            numberAsInput = phoneNumber
            name = if (nameSuppressed) "" else response.name.orEmpty()
            bucketId = if (categorySuppressed) CategorySetting.BucketId.NONE.value else response.bucketId
            callerType = response.type
            lineType = response.lineType
            carrierName = response.carrierName
            spamScore = response.spamScore
            contact = ContactLookup.getInstance().getContact(e164Number)
        }

    /** The server's stored preferences as caller settings. */
    @JvmStatic
    fun toUserPreferences(response: UserPreferenceResponse): List<CallerSetting> = response.preferenceItems.map { item ->
        CallerSetting().apply {
            e164Number = PhoneNumberHelper.normalizeNumber(item.number)
            preferenceId = item.id
            action = item.disposition
        }
    }

    /** Each setting with the stored caller of its number; [suppressed] leaves the callers without names. */
    @JvmStatic
    fun toSettingsForCallers(settings: List<CallerSetting>, suppressed: Boolean): List<SettingForCaller> =
        Realm.getDefaultInstance().use { realm ->
            settings.map { setting ->
                val caller = realm.where(Caller::class.java).equalTo("e164Number", setting.e164Number).findFirst()?.copy()
                    ?: Caller().apply { e164Number = setting.e164Number; numberAsInput = setting.e164Number }
                if (suppressed) caller.name = ""
                SettingForCaller(setting, caller)
            }
        }
    //endregion
}
