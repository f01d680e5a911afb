/*
 * Acts as the app's gateway to the remote call-log, lookup, user-preference, category,
 * feature-state and feedback services, and most requests come back as an RxJava Observable that
 * subscribes on the io scheduler, passes through RetrySitError and
 * SimChangeHandler.onSitRetryFailed, and delivers on the Android main thread. The request-building
 * methods pick FoRemotePaleotron or FoRemoteNeotron from a MockDataConfig flag. On the Neotron
 * path they defer building the request, so the MSISDN and the authorization header are read at
 * subscription time. Local state lives in Realm through the caller-setting, caller and category
 * DAOs and ActivityRealm. Preferences and categories are written before their requests, and some
 * are removed or rolled back when a request finally fails, while call-log deletions are marked
 * first and sent from a deferred, optionally delayed request. The static methods forward to one
 * eagerly created instance.
 */
package com.valsaro.services.nameid.repository.neotron;

import androidx.annotation.NonNull;

import com.zaltevo.focore.remote_neotron.FoRemoteNeotron;
import com.zaltevo.focore.remote_neotron.IFoRemoteNeotron;
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog;
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLogDeleteRequest;
import com.zaltevo.focore.remote_neotron.model.event_summary.EventSummary;
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse;
import com.zaltevo.focore.remote_neotron.model.report.ReportItem;
import com.zaltevo.focore.remote_neotron.model.report.ReportRequest;
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting;
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList;
import com.zaltevo.focore.remote_neotron.model.settings.FeatureState;
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest;
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceResponse;
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus;
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceTransaction;
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService;
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron;
import com.valsaro.services.nameid.MainApplication;
import com.valsaro.services.nameid.MockDataConfig;
import com.valsaro.services.nameid.api.ApiUtils;
import com.valsaro.services.nameid.api.RetryError;
import com.valsaro.services.nameid.api.RetrySitError;
import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDao;
import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDaoRealmImpl;
import com.valsaro.services.nameid.domain.database.category.CategoryDaoRealmImpl;
import com.valsaro.services.nameid.domain.database.rnl.CallerDao;
import com.valsaro.services.nameid.domain.database.rnl.CallerDaoRealmImpl;
import com.valsaro.services.nameid.domain.usecase.NeotronRepository;
import com.valsaro.services.nameid.domain.usecase.RecentActivityCallBack;
import com.valsaro.services.nameid.model.Caller;
import com.valsaro.services.nameid.model.CallerSetting;
import com.valsaro.services.nameid.model.UserPreference;
import com.valsaro.services.nameid.model.activity.ActivityRealm;
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable;
import com.valsaro.services.nameid.settings.catMan.Category;
import com.valsaro.services.nameid.settings.catMan.Disposition;
import com.valsaro.services.nameid.utility.AnalyticsWrapper;
import com.valsaro.services.nameid.utility.DeviceInfoUtils;
import com.valsaro.services.nameid.utility.EventManager;
import com.valsaro.services.nameid.utility.LogUtil;
import com.valsaro.services.nameid.utility.OnOffState;
import com.valsaro.services.nameid.utility.PhoneNumberHelper;
import com.valsaro.services.nameid.utility.PreferenceUtils;
import com.valsaro.services.nameid.utility.SimChangeHandler;
import com.valsaro.services.nameid.utility.StringParsingUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements NeotronRepository over one shared instance. The two DAO fields belong to that
 * instance, so every static entry point and every instance method reads and writes the same
 * Realm-backed caller-setting and caller stores.
 */
public class NeotronRepositoryImpl implements NeotronRepository {
    /**
     * Prefix for log lines; some calls append a method name, e.g. TAG + "deleteCallerSetting" logs
     * under NeotronRepositoryImpl#deleteCallerSetting.
     */
    private static final String TAG = "NeotronRepositoryImpl#";
    /**
     * Created eagerly when the class loads, so getInstance, getGlobalInstance and the static
     * wrappers never see null and never race to construct it.
     */
    private static NeotronRepositoryImpl instance = new NeotronRepositoryImpl();
    /**
     * Realm-backed CallerSetting rows keyed by E.164 number. Rows are saved before preference
     * requests go out, and removed by number after a confirmed delete or after a batch submission
     * finally fails.
     */
    private CallerSettingDao callerSettingDao = new CallerSettingDaoRealmImpl();
    /**
     * Used only by storeCaller, to reload a looked-up Caller by the id it was stored under.
     */
    private CallerDao callerDao = new CallerDaoRealmImpl();

    /**
     * Private, so the eager instance field holds the only instance.
     */
    private NeotronRepositoryImpl() {
    }

    public static NeotronRepositoryImpl getInstance() {
        return instance;
    }

    /**
     * Alias of getInstance; both return the same eager instance.
     */
    public static NeotronRepositoryImpl getGlobalInstance() { return instance; }

    /**
     * Returns the default zone's current UTC offset in minutes, including any daylight-saving
     * shift in effect now. For a zone five and a half hours ahead, getOffset gives 19800000 ms and
     * the integer division yields 330; zones behind UTC give negative values.
     */
    private int getTimezoneOffsetMinutes() {
        TimeZone timeZone = TimeZone.getDefault();
        int offsetMilliseconds = timeZone.getOffset((new Date()).getTime());
        int offsetMinutes = offsetMilliseconds / (60 * 1000);
        return offsetMinutes;
    }

    /**
     * Builds the header map passed to the remote service calls. It holds a single Authorization
     * entry whose value embeds the stored PREF_SIT preference, read fresh on each call, so a value
     * refreshed in PreferenceUtils is used by the next deferred subscription or retry.
     */
    public static HashMap<String, Object> getAuthHeaders() {
        // LinkedHashMap keeps insertion order; the declared HashMap type works because
        // LinkedHashMap extends it.
        HashMap<String, Object> result = new LinkedHashMap<>();
        result.put("Authorization", "SIT=" + PreferenceUtils.getString("PREF_SIT") + ",serviceNames=cnam");
        return result;
    }

    /**
     * Called from submitPreferenceTransaction's doOnError once status polling gives up. It removes
     * only the CallerSetting entries of the batch from the local store, and the throwable is not
     * inspected.
     */
    private void removeCallerSettingsOnError(List<? extends UserPreference> callerSettings, Throwable throwable) throws Exception {
        List<String> e164Numbers = CollectionsKt.map(CollectionsKt.filterIsInstance(callerSettings, CallerSetting.class), UserPreference::getE164Number);
        callerSettingDao.deleteByNumbers(e164Numbers);
    }

    /**
     * Static entry point for fetchCategorySettings, which also stores the received categories
     * locally before delivering them.
     */
    public static Observable<CategorySettingList> getCategorySettings() {
        return instance.fetchCategorySettings();
    }

    /**
     * Static entry point for applyCategorySettings. The categories are saved locally as soon as
     * this is called, before anyone subscribes.
     */
    public static Observable<Response<Void>> updateCategorySettings(List<CategorySetting> settings) {
        return instance.applyCategorySettings(settings);
    }

    /**
     * Schedule delete of the given activities, which will occur after the given number of milliseconds.
     *
     * @param activityIds         The ids of the activities to delete.
     * @param observer            The observer that will receive the response.
     * @param milliseconds The delay before sending the deletion request.
     */
    private void scheduleDelete(@NotNull List<Integer> activityIds, @NotNull final Observer<Response<Void>> observer, final long milliseconds) {
        final String key = UUID.randomUUID().toString(); /* used for log correlation */

        // The ids are marked next with a deletion time of now plus the delay, before anything is
        // sent. getOutstandingDeletes can then find them later, and undoDeleteActivity can unmark
        // them while the delay runs; for deleteActivities that time is six seconds ahead.
        LogUtil.info(TAG, "Delete called. key = " + key);
        /* Mark all activities as being deleted. */
        ActivityRealm.markActivityForDeletion(activityIds, new Date(System.currentTimeMillis() + milliseconds));

        // The delete goes to FoRemotePaleotron's call-log service when MockDataConfig's call-log
        // flag is on, otherwise to FoRemoteNeotron's.
        FoNeotronCallLogService neotronCallLogService;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            neotronCallLogService = FoRemotePaleotron.instance.callLogService();
        } else {
            neotronCallLogService = FoRemoteNeotron.INSTANCE.callLogService();
        }

        // Copied into a final local because neotronCallLogService is assigned in two branches, and
        // the defer lambda can only capture effectively final variables.
        final FoNeotronCallLogService deletionService = neotronCallLogService;
        // defer postpones deleteDeferred, and with it the read of outstanding deletes, until
        // delaySubscription has waited the given milliseconds. The request therefore carries what
        // ActivityRealm reports as outstanding at that moment, and an undo during the wait can
        // change it. Errors pass through RetrySitError before reaching the observer on the main
        // thread.
        Observable.<Response<Void>>defer(() -> deleteDeferred(key, deletionService))
                .delaySubscription(milliseconds, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .retryWhen(new RetrySitError())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Runs after the delay on an io thread. When nothing is outstanding it returns an error
     * Observable instead of calling the service, so no empty delete request is sent and the
     * observer's onError receives EmptyListException.
     */
    private ObservableSource<Response<Void>> deleteDeferred(String key, FoNeotronCallLogService service) throws Exception {
        LogUtil.info(TAG, "Delete deferred called. key = " + key);
        List<Integer> deletables = getOutstandingDeletes();
        LogUtil.info(TAG, "Got " + deletables.size() + " deletables. key = " + key);

        if (deletables.isEmpty()) {
            /* Nothing is left to delete, e.g. the user undid every deletion. */
            LogUtil.info(TAG, "No eligible call log deletes. Don't do API request. User probably selected UNDO. key = " + key);
            return Observable.error(new EmptyListException("Empty list for call log deletion. Do nothing."));
        } else {
            CallLogDeleteRequest request = new CallLogDeleteRequest(deletables);
            LogUtil.info(TAG, "Found " + deletables.size() + " eligible call log deletes. Sending API request. key = " + key);
            // The request body lists every id outstanding at this moment, not only the ids passed
            // to scheduleDelete.
            return service.deleteCallLogs(1, ApiUtils.getMsisdn(), request, getAuthHeaders());
        }
    }

    /**
     * Shared by deleteDeferred and purgeDeletedCallLogs, so both read the pending set from
     * ActivityRealm the same way.
     */
    private List<Integer> getOutstandingDeletes() {
        return ActivityRealm.getOutstandingActivityDeletes();
    }

    /**
     * Marks nothing new, because it passes an empty id list, and uses zero delay, so the request
     * goes out on subscription with whatever ids are currently outstanding.
     */
    public void purgeDeletedCallLogs() {
        List<Integer> outstandingActivities = getOutstandingDeletes();
        LogUtil.info(TAG, "Purging deletable call log items. (" + outstandingActivities.size() + " items)");
        // The observer captures the list read here. On success it deletes exactly these ids
        // locally, even though deleteDeferred reads the outstanding set again when it builds the
        // request.
        Observer<Response<Void>> deleteObserver = createDeleteObserver(outstandingActivities);
        scheduleDelete(Collections.emptyList(), deleteObserver, 0);
    }

    /**
     * Returns ActivityRealm's result. Unmarking only affects the request if it happens before the
     * delayed deleteDeferred reads the outstanding set.
     */
    public boolean undoDeleteActivity(int activityId) {
        return ActivityRealm.undoDeleteActivity(activityId);
    }

    /**
     * Static entry point for fetchCallLogs, which starts paging from page 1 at the stored control
     * number.
     */
    public static void loadCallLogs(@Nullable final Consumer<List<ApiUtils.ActivityFromCaller>> onSuccessHandler, @Nullable Consumer<Throwable> onErrorHandler, boolean expectRecursiveCall) {
        instance.fetchCallLogs(onSuccessHandler, onErrorHandler, expectRecursiveCall);
    }

    /**
     * Static entry point for fetchCallsFrom. The page is zero-based here because the request adds
     * one.
     */
    public static Observable<List<RecentActivityDisplayable>> getCallsFrom(String phoneNumber, int page, int pageSize, RecentActivityCallBack callActCallBack) {
        return instance.fetchCallsFrom(phoneNumber, page, pageSize, callActCallBack);
    }

    /**
     * Static entry point for fetchActivities, which fetches a single page of up to 100 items using
     * ApiUtils.getCallLogFilter.
     */
    @Nullable
    public static Observable<List<ApiUtils.ActivityFromCaller>> getActivities(int page, boolean categorySuppressed, boolean nameSuppressed) {
        return instance.fetchActivities(page, categorySuppressed, nameSuppressed);
    }

    /**
     * Static entry point for fetchActivitiesByDateRange; a null endDate leaves the range open at
     * the end.
     */
    @Nullable
    public static Observable<List<ApiUtils.ActivityFromCaller>> getActivitiesByDateRange(Date startDate, @Nullable Date endDate, int pageSize, boolean categorySuppressed, boolean nameSuppressed) {
        return instance.fetchActivitiesByDateRange(startDate, endDate, pageSize, categorySuppressed, nameSuppressed);
    }

    /**
     * Fetches one page of the call log after ctrlNumFrom; when the page reports more,
     * loadNextPageIfNeeded calls this method again for the next page. One request feeds two
     * subscribers. The data chain checks for a SIM swap, maps the items and hands them to
     * onSuccessHandler, while the paging subscription looks only at the page counters.
     */
    private void fetchCallLogPages(@Nullable Consumer<List<ApiUtils.ActivityFromCaller>> onSuccessHandler,
                                   @Nullable Consumer<Throwable> onErrorHandler,
                                   final int pageToRequest,
                                   final int ctrlNumFrom,
                                   final boolean expectRecursiveCall) {

        // Without an error handler, errors are only logged, so a failed page never reaches a
        // caller.
        if (onErrorHandler == null) {
            onErrorHandler = (Throwable error) -> logError(error);
        }

        // onErrorHandler may be reassigned above, so it is copied into a final local for the
        // lambdas below.
        final Consumer<Throwable> errorHandler = onErrorHandler;

        // Call-log reads use FoRemotePaleotron when MockDataConfig's call-log flag is on.
        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;
        // share() lets the data chain and the paging subscription attach to one upstream
        // subscription instead of issuing the request twice. defer rebuilds the request on each
        // retry, reading the MSISDN and headers again.
        final Observable<CallLog> loader =
                Observable.<CallLog>defer(() -> createCallLogPageSource(remoteNeotronMem, pageToRequest, ctrlNumFrom))
                        .subscribeOn(Schedulers.io())
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .share();

        // ensureNotSimSwapped throws before any mapping. A page received after the EULA flag was
        // cleared, or while the number-change cleanup flag is set, is therefore dropped and
        // reaches errorHandler as an IllegalStateException.
        Observable<List<ApiUtils.ActivityFromCaller>> dataPublisher = loader
                .doOnNext((CallLog callLogPage) -> ensureNotSimSwapped(callLogPage))
                .map((CallLog callLog) -> mapActivitiesWithSuppression(callLog))
                .map(activityFromCallers -> toActivityModels(activityFromCallers))
                .share();

        // The data chain is subscribed only when there is a success handler; with null handlers
        // only the paging subscription below runs.
        if (onSuccessHandler != null) {
            dataPublisher
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccessHandler, errorHandler);
        }

        final Consumer<Throwable> subErrorHandler = errorHandler;
        // Without a success handler the paging subscription is the only subscriber, so it reports
        // errors to errorHandler itself.
        final Consumer<Throwable> pagingErrorHandler = (onSuccessHandler != null)
                ? (Throwable error) -> logError(error)
                : errorHandler;

        // When a success handler is given, the data chain reports request errors to errorHandler,
        // so the paging subscription only logs them.
        loader.subscribe(
                (CallLog thePage) -> loadNextPageIfNeeded(expectRecursiveCall, ctrlNumFrom, onSuccessHandler, subErrorHandler, thePage),
                pagingErrorHandler);
    }

    /**
     * Throws unless PREF_EULA_ACCEPTED is true and PREF_MSISDN_CHANGE_CLEAR_DATA is false. Both
     * are read with false as the default, so a missing EULA flag also rejects the page.
     */
    private static void ensureNotSimSwapped(CallLog callLogPage) {
        boolean eulaAccepted = PreferenceUtils.getBoolean("PREF_EULA_ACCEPTED", false);
        boolean msisdnChangeClearDataFIP = PreferenceUtils.getBoolean("PREF_MSISDN_CHANGE_CLEAR_DATA", false);

        if (!eulaAccepted || msisdnChangeClearDataFIP) {
            String message = "A SIM swap was done, so abandon this call log response. eulaAccepted = " +
                    eulaAccepted + " clearDataInProg = " + msisdnChangeClearDataFIP;
            LogUtil.warn(TAG, message);
            throw new IllegalStateException("Can't persist call log after SIM swap.");
        }
    }

    /**
     * Default error handler for call-log paging; it logs the error with an empty message.
     */
    private static void logError(Throwable error) throws Exception {
        LogUtil.error(TAG, "", error);
    }

    /**
     * Requests the given page of 100 items filtered by "fromctrlnum:" plus the control number; for
     * example, ctrlNumFrom 42 gives the filter fromctrlnum:42.
     */
    private static ObservableSource<CallLog> createCallLogPageSource(IFoRemoteNeotron remoteNeotron, final int pageToRequest, final int ctrlNumFrom) throws Exception {
        return remoteNeotron.callLogService()
                .getCallLogs(1, ApiUtils.getMsisdn(),
                        pageToRequest,
                        100,
                        "fromctrlnum:" + ctrlNumFrom,
                        getAuthHeaders());
    }

    /**
     * Reads the current suppression settings from Caller at mapping time rather than taking them
     * as parameters. It passes true as the last flag, where the other call-log mappers here pass
     * false.
     */
    private static List mapActivitiesWithSuppression(CallLog response) throws Exception {
        return ApiUtils.toActivitiesFromCaller(response,
                Caller.shouldSuppressCategory(),
                Caller.shouldSuppressName(),
                true);
    }

    /**
     * Post-processes the mapped activities with the fixed arguments false, false, -1 and false.
     * The raw List type is what mapActivitiesWithSuppression returns.
     */
    private static List<ApiUtils.ActivityFromCaller> toActivityModels(List activities) throws Exception {
        return ApiUtils.processActivities(activities, false, false, -1, false);
    }

    /**
     * Decides from the page just received whether to request the next one. The server's morePages
     * flag wins; otherwise the remaining count is worked out from count, page and pageSize.
     */
    private void loadNextPageIfNeeded(boolean expectRecursiveCall,
                                      final int ctrlNumFrom,
                                      @Nullable final Consumer<List<ApiUtils.ActivityFromCaller>> onSuccessHandler,
                                      @Nullable final Consumer<Throwable> onErrorHandler,
                                      final CallLog thePage) throws Exception {

        boolean morePages = (thePage.getMorePages());

        if (!morePages) {
            // A count of -1 is treated as zero items left. For example, count 250 on page 2 with
            // pageSize 100 leaves 50, so page 3 is requested; count 200 on page 2 leaves 0 and
            // paging stops.
            int itemsLeft = (thePage.getCount() != -1) ? thePage.getCount() - (thePage.getPage() * thePage.getPageSize()) : 0;
            morePages = itemsLeft > 0;
        }

        if (morePages) {
            final String msg = "Got items from control number. On page "
                    + thePage.getPage()
                    + " with page size of "
                    + thePage.getPageSize()
                    + " there are some itemsLeft, so going to get next page.";
            LogUtil.verbose(TAG, msg);

            // In recursive mode the next page gets null handlers, so its items are not passed to
            // onSuccessHandler and its errors are only logged. Otherwise the same handlers are
            // carried to every page, and onSuccessHandler is called once per page.
            if (expectRecursiveCall) {
                fetchCallLogPages(null, null, thePage.getPage() + 1, ctrlNumFrom, true);
            } else {
                fetchCallLogPages(onSuccessHandler, onErrorHandler, thePage.getPage() + 1, ctrlNumFrom, false);
            }
        }
    }

    /**
     * Static entry point for fetchOutgoingActivities.
     */
    @Nullable
    public static Observable<List<ApiUtils.ActivityFromCaller>> getOutgoingActivities() {
        return instance.fetchOutgoingActivities();
    }

    /* Deletes the preference; its action has to be NONE. */
    @Override
    public void deletePreference(UserPreference preference, @Nullable io.reactivex.Observer<Response<Void>> observer) throws ApiUtils.IncorrectUserPreferenceActionError {
        // Any other action is rejected before anything is saved or sent; updatePreference enforces
        // the opposite rule.
        if (preference.getAction() != CallerSetting.Action.NONE.getValue()) {
            throw new ApiUtils.IncorrectUserPreferenceActionError("UserPreference state is not NONE, call update instead.");
        }

        // The CallerSetting is saved locally first, so the store holds the NONE state while the
        // request runs. It is removed by number only after the server response passes
        // checkResponse.
        if (preference instanceof CallerSetting) {
            callerSettingDao.save((CallerSetting) preference);
        }

        // A pending preference stays saved locally and no request is made. Without an observer,
        // success and failure are only logged.
        if (!preference.isPending()) {
            if (observer != null) {
                deleteCallerSetting(preference).subscribe(observer);
            } else {
                deleteCallerSetting(preference).subscribe((Response<Void> response) -> logSettingDeleted(response),
                        (Throwable throwable) -> logSettingDeleteError(throwable));
            }
        } else {
            LogUtil.verbose(TAG, preference.getE164Number() + " setting is being queued because user is pending");
        }
    }

    private static void logSettingDeleted(Response<Void> response) throws Exception {
        LogUtil.verbose(TAG, "Successfully deleted setting");
    }

    private static void logSettingDeleteError(Throwable throwable) throws Exception {
        LogUtil.error(TAG, "Error deleting setting", throwable);
    }

    /**
     * Builds the delete request. A missing or empty preference id yields an immediate
     * ApiCallBuildError instead of a request.
     */
    @Nonnull
    private Observable<Response<Void>> deleteCallerSetting(final UserPreference preference) {
        LogUtil.verbose(TAG + "deleteCallerSetting", "deleting setting: " + preference.getE164Number() + "  action -> " + preference.getAction());

        if (preference.getPreferenceId() != null && !preference.getPreferenceId().isEmpty()) {

            Observable<Response<Void>> publisher;

            // The Paleotron path calls the service directly with an empty header map. The Neotron
            // path is deferred, so the MSISDN and auth header are read on each subscription and
            // retry.
            if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
                publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().deleteUserPreference(1, ApiUtils.getMsisdn(), preference.getPreferenceId(), new HashMap<>());
            } else {
                publisher = Observable.defer(() -> createDeleteSettingSource(preference));
            }

            final String normalizedNumber = preference.getE164Number();

            // checkResponse runs before the local removal, so the CallerSetting leaves Realm only
            // for a response that passes the check. A failing response becomes an error that goes
            // through RetrySitError and then SimChangeHandler.
            return
                    publisher
                            .map(ApiUtils::checkResponse)
                            .subscribeOn(Schedulers.io())
                            .map((Response<Void> response) -> removeCallerSettingByNumber(preference, normalizedNumber, response))
                            .retryWhen(new RetrySitError())
                            .doOnError(SimChangeHandler::onSitRetryFailed)
                            .observeOn(AndroidSchedulers.mainThread());
        }

        return Observable.error(new ApiUtils.ApiCallBuildError("Request could not be completed because preference id is missing"));
    }

    /**
     * Neotron delete, called inside defer so getMsisdn and getAuthHeaders are evaluated at
     * subscription time.
     */
    private static ObservableSource<Response<Void>> createDeleteSettingSource(final UserPreference preference) throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().deleteUserPreference(1, ApiUtils.getMsisdn(), preference.getPreferenceId(), getAuthHeaders());
    }

    /**
     * Only CallerSetting preferences have local rows to remove; the response is passed on
     * unchanged.
     */
    private Response<Void> removeCallerSettingByNumber(UserPreference preference, String e164Number, Response<Void> response) throws Exception {
        if (preference instanceof CallerSetting) {
            callerSettingDao.deleteByNumber(e164Number);
        }
        return response;
    }

    /**
     * Changes a category's blocked state locally and on the server, and restores the previous
     * local state if the request finally fails. The previous state is taken as the opposite of
     * blocked, so blocked true rolls back to off and false rolls back to on.
     */
    @Override
    @org.jetbrains.annotations.Nullable
    public Observable<Response<Void>> reportCallerActivity(final int bucketId,
                                                           boolean blocked,
                                                           int disposition,
                                                           final boolean suppressed) {

        final OnOffState previousState = OnOffState.Companion.of(!blocked);
        final OnOffState newState = OnOffState.Companion.of(blocked);

        // The request body is a one-element CategorySettingList carrying blocked, disposition and
        // bucketId.
        CategorySetting categorySetting = new CategorySetting();
        categorySetting.setBlocked(blocked);
        categorySetting.setDisposition(disposition);
        categorySetting.setBucketId(bucketId);
        CategorySettingList categorySettings = new CategorySettingList();
        ArrayList settings = new ArrayList();
        settings.add(categorySetting);
        categorySettings.setSettings(settings);

        // Category writes use FoRemotePaleotron when MockDataConfig's user-preference flag is on.
        IFoRemoteNeotron remoteNeotron;

        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;
        final CategorySettingList categorySettingsMem = categorySettings;

        // The local category update sits inside defer, so it runs on the io thread and again on
        // each retry. checkResponse turns a rejected response into an error. rollbackCategory is
        // attached after retryWhen, so it runs only once the error has passed RetrySitError, and
        // it sets the bucket back to previousState.
        Observable<Response<Void>> publisher =
                Observable.<Response<Void>>defer(() -> createCategoryCommitSource(bucketId, newState, suppressed, remoteNeotronMem, categorySettingsMem)
                ).map(ApiUtils::checkResponse
                ).subscribeOn(Schedulers.io()
                ).retryWhen(new RetrySitError()
                ).doOnError(SimChangeHandler::onSitRetryFailed
                ).doOnError((Throwable error) -> rollbackCategory(bucketId, previousState, error)
                ).observeOn(AndroidSchedulers.mainThread());

        return publisher;
    }

    /**
     * Applies newState to the local category first. With suppressed true no request is made and a
     * successful empty response is returned, so only the local state changes.
     */
    private static ObservableSource<Response<Void>> createCategoryCommitSource(final int bucketId, final OnOffState newState, final boolean suppressed, IFoRemoteNeotron remoteNeotronMem, final CategorySettingList categorySettingsMem) throws Exception {
        new CategoryDaoRealmImpl().updateCategory(new Category(bucketId, newState));

        if (suppressed) {
            return Observable.just(Response.success(null));
        } else {
            return remoteNeotronMem.featuresAndUserPrefsService().putCategorySettings(1, ApiUtils.getMsisdn(), categorySettingsMem, getAuthHeaders());
        }
    }

    /**
     * Restores the local category to its state before reportCallerActivity; the error argument
     * exists only to fit doOnError.
     */
    private static void rollbackCategory(int bucketId, OnOffState previousState, Throwable error) throws Exception {
        new CategoryDaoRealmImpl().updateCategory(new Category(bucketId, previousState));
    }

    /**
     * Sends an update of the user preference. Optionally, you can request a notification when the operation is complete.
     *
     * @param preference The preference to update.
     * @param observer   The observer to be notified when complete.
     * @throws ApiUtils.IncorrectUserPreferenceActionError The preference's action is NONE.
     */
    @Override
    public void updatePreference(UserPreference preference, @Nullable Observer<Response<Void>> observer) throws ApiUtils.IncorrectUserPreferenceActionError {
        // Checked first, so nothing is saved or sent for a NONE action.
        if (preference.getAction() == CallerSetting.Action.NONE.getValue()) {
            throw new ApiUtils.IncorrectUserPreferenceActionError("Cannot update UserPreference with state NONE, call delete instead.");
        }

        // Stored locally before the request, including when the preference is pending.
        if (preference instanceof CallerSetting) {
            callerSettingDao.save((CallerSetting) preference);
        }

        // Building the request already notifies EventManager when the preference id is present, so
        // that notification happens whether or not the preference is pending.
        Observable<Response<Void>> updateRequest = buildUpdateRequest(preference);

        // Pending preferences are saved but not sent. Without an observer the outcome is only
        // logged.
        if (!preference.isPending()) {
            if (observer != null) {
                updateRequest.subscribe(observer);
            } else {
                updateRequest.subscribe((Response<Void> response) -> logSettingUpdated(response),
                        (Throwable throwable) -> logSettingUpdateError(throwable));
            }
        } else {
            LogUtil.verbose(TAG, preference.getE164Number() + " setting is being queued because user is pending");
        }
    }

    private static void logSettingUpdated(Response<Void> response) throws Exception {
        LogUtil.debug(TAG, "Updated caller setting");
    }

    private static void logSettingUpdateError(Throwable throwable) throws Exception {
        LogUtil.error(TAG, "Failed to update setting", throwable);
    }

    /**
     * Same shape as deleteCallerSetting. An empty or missing preference id gives an
     * ApiCallBuildError; otherwise it builds a put of ApiUtils.toUpdateRequest(preference) whose
     * response must pass checkResponse.
     */
    @Nonnull
    private Observable<Response<Void>> buildUpdateRequest(final UserPreference preference) {
        LogUtil.verbose(TAG + "updateCallerSetting", "updating setting: " + preference.getE164Number() + "  action -> " + preference.getAction());

        if (preference.getPreferenceId() != null && !preference.getPreferenceId().isEmpty()) {

            EventManager.onPreferenceChanged(preference);

            Observable<Response<Void>> publisher;

            // The Paleotron put uses an empty header map and is obtained when the request is
            // built; the Neotron put is deferred to subscription.
            if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
                publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().
                        putUserPreference(1, ApiUtils.getMsisdn(), preference.getPreferenceId(), ApiUtils.toUpdateRequest(preference), new HashMap<>());
            } else {
                publisher = Observable.defer(() -> createPreferenceUpdateSource(preference));
            }

            return
                    publisher.map(ApiUtils::checkResponse)
                            .subscribeOn(Schedulers.io())
                            .retryWhen(new RetrySitError())
                            .doOnError(SimChangeHandler::onSitRetryFailed)
                            .observeOn(AndroidSchedulers.mainThread());
        }

        return Observable.error(new ApiUtils.ApiCallBuildError("Request could not be completed because preference id is missing"));
    }

    /**
     * Neotron put, run inside defer so the MSISDN, the request body and the auth header are
     * produced at subscription time.
     */
    private static ObservableSource<Response<Void>> createPreferenceUpdateSource(final UserPreference preference) throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().putUserPreference(1, ApiUtils.getMsisdn(), preference.getPreferenceId(), ApiUtils.toUpdateRequest(preference), getAuthHeaders());
    }

    /**
     * Adds the user preference. Optionally, you can request a notification when the operation is complete.
     *
     * @param preference The preference to add.
     * @param subscriber The observer to be notified when complete.
     */
    @Override
    public void updatePreferenceStatus(UserPreference preference, @Nullable io.reactivex.Observer<UserPreferenceStatus> subscriber) throws ApiUtils.IncorrectUserPreferenceActionError {
        // NONE is rejected first. This path posts the preference as a one-element batch through
        // updatePreferences instead of a put by id.
        if (preference.getAction() == CallerSetting.Action.NONE.getValue()) {
            throw new ApiUtils.IncorrectUserPreferenceActionError("UserPreference state is NONE, shouldn't be added.");
        }

        if (preference instanceof CallerSetting) {
            callerSettingDao.save((CallerSetting) preference);
        }

        // Pending preferences are only saved. Otherwise the change event fires here and the batch
        // is sent; updatePreferences filters again, and a non-NONE, non-pending preference passes
        // those filters unchanged.
        if (!preference.isPending()) {
            List<UserPreference> preferences = new ArrayList<>();
            preferences.add(preference);
            EventManager.onPreferenceChanged(preference);
            updatePreferences(preferences, subscriber);
        } else {
            LogUtil.verbose(TAG, preference.getE164Number() + " setting is being queued because user is pending");
        }
    }

    /**
     * @param preferences These preferences will be updated on the back-end.
     * @param subscriber  (optional) Notify when all user preferences have been updated.
     */
    @Override
    public void updatePreferences(@NotNull List<? extends UserPreference> preferences, @Nullable io.reactivex.Observer<UserPreferenceStatus> subscriber) {
        // Preferences with action NONE are dropped first. If none remain, nothing is saved, no
        // request is made and the subscriber is never called.
        List<? extends UserPreference> filtered = CollectionsKt.filter(
                preferences,
                (UserPreference preference) -> isActionable(preference)
        );

        if (!filtered.isEmpty()) {
            // All actionable CallerSettings are saved, pending ones included, but only non-pending
            // preferences are submitted.
            List<? extends CallerSetting> callerSettings = CollectionsKt.filterIsInstance(filtered, CallerSetting.class);
            callerSettingDao.saveAll(callerSettings);

            List<? extends UserPreference> notPending = CollectionsKt.filter(filtered, (UserPreference preference) -> isNotPending(preference));

            Observable<UserPreferenceStatus> publisher = submitPreferenceBatch(notPending);

            // Without a subscriber the result goes to ApiUtils.defaultStatusObserver, because the
            // request only runs once something subscribes.
            if (subscriber != null) {
                publisher.subscribe(subscriber);
            } else {
                publisher.subscribe(ApiUtils.defaultStatusObserver);
            }
        }
    }

    /**
     * Predicate for CollectionsKt.filter: a preference is actionable when its action is not NONE.
     */
    private static Boolean isActionable(UserPreference preference) {
        return preference.getAction() != CallerSetting.Action.NONE.getValue();
    }

    private static Boolean isNotPending(UserPreference preference) {
        return !preference.isPending();
    }

    /**
     * Posts the preferences as one transaction, then polls its status. The post returns a
     * transaction id, and concatMap turns it into the status Observable from
     * submitPreferenceTransaction, whose results must pass checkStatus.
     */
    @Nonnull
    private Observable<UserPreferenceStatus> submitPreferenceBatch(@NotNull List<? extends UserPreference> preferences) {
        // For every preference, create the item required for one preference entry.
        List<UserPreferenceItemPostRequest.PostedUserPreferenceItem> preferenceItems = new ArrayList<>();

        // One posted item per preference, in list order; an empty list gives a request with no
        // items.
        for (UserPreference aPreference : preferences) {
            preferenceItems.add(ApiUtils.toPostedItem(aPreference));
        }

        // Create the transaction/posting of several user preferences.
        final UserPreferenceItemPostRequest request = new UserPreferenceItemPostRequest(preferenceItems);

        Observable<UserPreferenceTransaction> publisher;

        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().postUserPreferences(1, ApiUtils.getMsisdn(), request, new HashMap<>());
        } else {
            publisher = createRequest(request);
        }

        // rollbackPreferences is attached after retryWhen, so once the batch finally fails, every
        // number in it, CallerSetting or not, is deleted from the local caller-setting store.
        // share() lets several subscribers use one post-and-poll sequence.
        return publisher
                .subscribeOn(Schedulers.io())
                .concatMap((UserPreferenceTransaction transaction) -> submitTransactionStatus(preferences, transaction))
                .map(ApiUtils::checkStatus
                ).retryWhen(new RetrySitError()
                ).doOnError((Throwable throwable) -> rollbackPreferences(preferences, throwable)
                ).doOnError(SimChangeHandler::onSitRetryFailed
                ).observeOn(AndroidSchedulers.mainThread()
                ).share();
    }

    private void rollbackPreferences(List<? extends UserPreference> preferences, Throwable throwable) throws Exception {
        removeFailedPreferences(preferences);
    }

    private ObservableSource<UserPreferenceStatus> submitTransactionStatus(List<? extends UserPreference> preferences, UserPreferenceTransaction transaction) throws Exception {
        return submitPreferenceTransaction(ApiUtils.getMsisdn(), preferences, transaction.getTransactionId());
    }

    /**
     * Queries the transaction status. Errors pass RetrySitError first, then
     * ApiUtils.TimeLimitedRetryWithDelay with FIVE_MINUTES_MILLIS and 500. Only after both give up
     * are the batch's CallerSettings removed locally.
     */
    private Observable<UserPreferenceStatus> submitPreferenceTransaction(String msisdn, List<? extends UserPreference> preferences, String transactionId) {
        // Unlike the other requests here, the status query passes the normalized MSISDN as the
        // number argument.
        final String normalizedNumber = PhoneNumberHelper.normalizeNumber(msisdn);

        Observable<UserPreferenceStatus> publisher;

        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().getUserPreferenceStatus(1, normalizedNumber, transactionId, new HashMap<>());
        } else {
            final String trxId = transactionId; /* to ensure it's effectively final. */
            publisher = Observable.defer(() -> createTransactionSource(normalizedNumber, trxId));
        }

        // TimeUnit converts 5 minutes to 300000 ms, which fits in an int.
        final int FIVE_MINUTES_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);

        return
                publisher
                        .subscribeOn(Schedulers.io())
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .retryWhen(new ApiUtils.TimeLimitedRetryWithDelay(FIVE_MINUTES_MILLIS, 500))
                        /* Once the retries give up, remove the caller settings from Realm. */
                        .doOnError((Throwable exception) -> removeCallerSettingsOnError(preferences, exception))
                        .observeOn(AndroidSchedulers.mainThread())
                        .share();
    }

    /**
     * Neotron status query, deferred so the auth header is read on each subscription and retry.
     */
    private static ObservableSource<UserPreferenceStatus> createTransactionSource(String number, String transactionId) throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().getUserPreferenceStatus(1, number, transactionId, getAuthHeaders());
    }

    /**
     * Defers the Neotron post so the MSISDN and auth header are read at subscription time;
     * submitPreferenceBatch calls the Paleotron post directly.
     */
    @Nonnull
    private Observable<UserPreferenceTransaction> createRequest(final UserPreferenceItemPostRequest request) {
        return Observable.defer(() -> createPostSource(request));
    }

    private static ObservableSource<UserPreferenceTransaction> createPostSource(UserPreferenceItemPostRequest request) throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().postUserPreferences(1, ApiUtils.getMsisdn(), request, getAuthHeaders());
    }

    //If there is a failure delete the callerSetting from the Database
    private void removeFailedPreferences(List<? extends UserPreference> callerSettings) {
        // Removes every preference's number, not only CallerSettings, in a single deleteByNumbers
        // call.
        LogUtil.warn(TAG, "Error adding user preferences. Delete them all from Realm.");
        List<String> e164List = CollectionsKt.map(callerSettings, (UserPreference preference) -> preference.getE164Number());
        callerSettingDao.deleteByNumbers(e164List);
    }

    /**
     * Static entry point for lookupCaller; the emitted Caller is the copy reloaded from Realm.
     */
    @Nullable
    public static Observable<Caller> getCaller(String phoneNumber, boolean categorySuppressed, boolean nameSuppressed) {
        return instance.lookupCaller(phoneNumber, categorySuppressed, nameSuppressed);
    }

    /*Returns the caller setting from Realm*/
    @Override
    public CallerSetting getCallerSetting(@NotNull String e164Number) {
        // Reads the local store only; no request is made.
        return callerSettingDao.getByNumber(e164Number);
    }

    /*Clear the caller setting cache*/
    @Override
    public void clearCache() {
        // Clears the local caller-setting store through the DAO; nothing is sent to the server.
        callerSettingDao.clear();
    }

    @Nullable
    public static Observable<String> getOwnName() {
        return instance.fetchOwnName();
    }

    /**
     * Static entry point for fetchFeatureState.
     */
    public static Observable<FeatureState> getFeatureState() {
        return instance.fetchFeatureState();
    }

    /**
     * Static entry point for subscribeToFeatureState, which starts the request at once and logs
     * errors when no error handler is given.
     */
    public static void subscribeToFeatureStateStatic(Consumer<FeatureState> onSuccessHandler, @Nullable Consumer<Throwable> onErrorHandler) {
        instance.subscribeToFeatureState(onSuccessHandler, onErrorHandler);
    }

    /**
     * Static entry point for the blocking fetchFeatureStateSync, which returns null on any
     * failure.
     */
    @Nullable
    public static FeatureState getFeatureStateSync() {
        return instance.fetchFeatureStateSync();
    }

    /**
     * Looks up the user's own number. The raw MSISDN and its formatted form go to
     * lookupCallerName, ApiUtils.handleOwnLookup processes the full response on the io thread, and
     * only the name is emitted. Errors pass RetrySitError first and then RetryError.
     */
    @Nullable
    public Observable<String> fetchOwnName() {
        final String msisdn = ApiUtils.getMsisdn();
        final String normalizedNumber = PhoneNumberHelper.formatNumber(msisdn);
        IFoRemoteNeotron remoteNeotron;
        // Lookups use FoRemotePaleotron when MockDataConfig's lookup flag is on.
        if (MockDataConfig.INSTANCE.getShouldMockLookupItems()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        Observable<String> publisher = Observable.<LookupResponse>defer(() -> createOwnNameSource(remoteNeotronMem, msisdn, normalizedNumber))
                .subscribeOn(Schedulers.io())
                .doOnNext(ApiUtils::handleOwnLookup)
                .map(LookupResponse::getName)
                .retryWhen(new RetrySitError())
                .doOnError(SimChangeHandler::onSitRetryFailed)
                .retryWhen(new RetryError());

        Observable<String> dataPublisher =
                publisher.observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<LookupResponse> createOwnNameSource(final IFoRemoteNeotron remoteNeotron, final String msisdn, final String normalizedNumber) throws Exception {
        return remoteNeotron.lookupService().lookupCallerName(1, msisdn, normalizedNumber, getAuthHeaders());
    }

    /**
     * Fetches the feature state once, retried through RetrySitError and delivered on the main
     * thread. The Paleotron call uses an empty header map and is obtained at build time.
     */
    public Observable<FeatureState> fetchFeatureState() {
        Observable<FeatureState> publisher;

        if (MockDataConfig.INSTANCE.getShouldMockFeatureState()) {
            publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().getFeatureState(1, ApiUtils.getMsisdn(), new HashMap<>());
        } else {
            publisher = Observable.defer(() -> createFeatureStateSource());
        }

        Observable<FeatureState> dataPublisher = publisher
                .subscribeOn(Schedulers.io())
                .retryWhen(new RetrySitError())
                .doOnError(SimChangeHandler::onSitRetryFailed)
                .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<FeatureState> createFeatureStateSource() throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().getFeatureState(1, ApiUtils.getMsisdn(), getAuthHeaders());
    }

    /**
     * Subscribing here starts the request. The Disposable returned by subscribe is not kept, so
     * the request runs until it completes or fails.
     */
    public void subscribeToFeatureState(Consumer<FeatureState> onSuccessHandler, @Nullable Consumer<Throwable> onErrorHandler) {
        Observable<FeatureState> publisher = getFeatureState();
        if (publisher != null) {
            if (onErrorHandler != null) {
                publisher.subscribe(onSuccessHandler, onErrorHandler);
            } else {
                publisher.subscribe(onSuccessHandler, (Throwable error) -> logFeatureStateError(error));
            }
        } else if (onErrorHandler != null) {
            Observable.just(new ApiUtils.RetrofitBuildError()).subscribe(onErrorHandler);
        }
    }

    /**
     * Default error handler for subscribeToFeatureState; it logs the error with an empty message.
     */
    private static void logFeatureStateError(Throwable error) throws Exception {
        LogUtil.error(TAG, "", error);
    }

    /**
     * Blocking variant: the request runs on the calling thread with no scheduler and no retry, and
     * the method waits for exactly one FeatureState.
     */
    @Nullable
    public FeatureState fetchFeatureStateSync() {
        // Returns null before any request when the application context is not yet available.
        if (MainApplication.getAppContext() == null) {
            return null;
        }
        try {
            Observable<FeatureState> publisher;

            if (MockDataConfig.INSTANCE.getShouldMockFeatureState()) {
                publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().getFeatureState(1, ApiUtils.getMsisdn(), new HashMap<>());
            } else {
                publisher = Observable.defer(() -> createFeatureStateSourceSync());
            }

            // blockingSingle throws if the stream emits no item or more than one, and rethrows
            // request errors. The catch below logs each such exception and returns null.
            FeatureState featureState = publisher.blockingSingle();
            return featureState;

        } catch (Exception e) {
            LogUtil.error(TAG, "", e);
            return null;
        }
    }

    /**
     * Neotron call for the blocking path, deferred so the auth header is read at subscription.
     */
    private static ObservableSource<FeatureState> createFeatureStateSourceSync() throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().getFeatureState(1, ApiUtils.getMsisdn(), getAuthHeaders());
    }

    /**
     * Static entry point for fetchSettingsForCallers.
     */
    public static Observable<List<ApiUtils.SettingForCaller>> getSettingsForCallers(boolean suppressed) {
        return instance.fetchSettingsForCallers(suppressed);
    }

    /*Gets the settings for the user.*/
    public Observable<List<ApiUtils.SettingForCaller>> fetchSettingsForCallers(boolean suppressed) {

        // Fetches all user preferences with null for the two optional query arguments. The
        // response is converted with ApiUtils.toUserPreferences, then to SettingForCaller entries
        // that apply the suppressed flag.
        Observable<UserPreferenceResponse> publisher;

        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            publisher = FoRemotePaleotron.instance.featuresAndUserPrefsService().getUserPreferences(1, ApiUtils.getMsisdn(), null, null, new HashMap<>());
        } else {
            publisher = Observable.defer(() -> createSettingsSource());
        }

        // Both maps sit before retryWhen, so a mapping error also passes through RetrySitError.
        Observable<List<ApiUtils.SettingForCaller>> dataPublisher = publisher
                .subscribeOn(Schedulers.io())
                .map(ApiUtils::toUserPreferences)
                .map(settings -> mapSettings(suppressed, settings))
                .retryWhen(new RetrySitError())
                .doOnError(SimChangeHandler::onSitRetryFailed)
                .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<UserPreferenceResponse> createSettingsSource() throws Exception {
        return FoRemoteNeotron.INSTANCE.featuresAndUserPrefsService().getUserPreferences(1, ApiUtils.getMsisdn(),
                null, null, getAuthHeaders());
    }

    /**
     * Raw List parameter because it receives the result of ApiUtils.toUserPreferences unchanged.
     */
    private static List<ApiUtils.SettingForCaller> mapSettings(boolean suppressed, List settings) throws Exception {
        return ApiUtils.toSettingsForCallers(settings, suppressed);
    }

    /**
     * Fetches the category settings and stores them locally with saveCategories on the io thread.
     * Because this happens before delivery on the main thread, the local categories already match
     * what subscribers receive.
     */
    public Observable<CategorySettingList> fetchCategorySettings() {
        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        Observable<CategorySettingList> dataPublisher =
                Observable.<CategorySettingList>defer(() -> createCategorySettingsSource(remoteNeotronMem))
                        .subscribeOn(Schedulers.io())
                        .doOnNext((CategorySettingList categorySettings) -> saveCategories(categorySettings))
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<CategorySettingList> createCategorySettingsSource(IFoRemoteNeotron remoteNeotron) throws Exception {
        return remoteNeotron.featuresAndUserPrefsService().getCategorySettings(1, ApiUtils.getMsisdn(), getAuthHeaders());
    }

    /**
     * Static entry point for fetchEventSummaryMessages; only text message events are returned.
     */
    public static Observable<List<RecentActivityDisplayable>> getEventSummaryMessages(String number, int page, int pageSize) {
        return instance.fetchEventSummaryMessages(number, page, pageSize);
    }

    /**
     * Builds the observer that purgeDeletedCallLogs passes to scheduleDelete. It acts only in
     * onNext and onError, and the Disposable passed to onSubscribe is not kept.
     */
    public static Observer<Response<Void>> createDeleteObserver(List<Integer> outstandingActivities) {
        return new Observer<Response<Void>>() {
            // Fetched once, when the observer is created.
            final AnalyticsWrapper analytics = AnalyticsWrapper.getInstance();

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
            }

            @Override
            public void onNext(@NonNull Response<Void> response) {
                LogUtil.debug(TAG, "Successfully deleted " + outstandingActivities.size() + " call log items.");
                // Deletes the captured ids from ActivityRealm after a successful response, then
                // logs the API result with code 204.
                ActivityRealm.deleteActivity(outstandingActivities);
                analytics.logApiResult(1, 99, 204);
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                // EmptyListException only means nothing was outstanding, so it is logged at info
                // level and not reported to analytics.
                if (throwable instanceof NeotronRepositoryImpl.EmptyListException) {
                    /* Called on a foreground check or when the user has
                     * undone all of the selected call log deletes. */
                    LogUtil.info(TAG, "Empty list for call log deletion. User selected UNDO, or this is a back/foreground check.");
                } else {
                    LogUtil.error(TAG, "Error while deleting call log items.", throwable);
                    Integer errorCode = null;

                    // Only HTTP errors carry a status code; any other failure is reported to
                    // analytics with a null code.
                    if (throwable instanceof HttpException) {
                        errorCode = ((HttpException) throwable).code();
                    }

                    analytics.logApiResult(1, 99, errorCode);
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Fetches recent activity from Neotron.
     *
     * @param number          The E164 formatted phone number.
     * @param page            The page to fetch.
     * @param pageSize        The size of the page.
     * @param recentActCallBack The callback to notify when finished.
     * @return The observable publisher to listen for results.
     */
    public Observable<List<RecentActivityDisplayable>> fetchCallsFrom(String number, int page,
                                                                        int pageSize,
                                                                        RecentActivityCallBack recentActCallBack) {
        // Requests calls with a "cn:" filter on the normalized number. The raw CallLog goes to
        // recentActCallBack on the io thread before its items are mapped.
        LogUtil.debug(TAG + "getCallsFrom", "getting calls from " + number);
        final String normalizedNumber = PhoneNumberHelper.normalizeNumber(number);
        IFoRemoteNeotron remoteNeotron;

        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        Observable<List<RecentActivityDisplayable>> dataPublisher =
                Observable.<CallLog>defer(() ->
                        createCallsSource(remoteNeotronMem, page, pageSize, normalizedNumber))
                        .subscribeOn(Schedulers.io())
                        .doOnNext((CallLog callLog) -> notifyCallBack(recentActCallBack, callLog))
                        .map((CallLog callLog) -> mapCallLogItems(callLog))
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<CallLog> createCallsSource(IFoRemoteNeotron remoteNeotron, int page, int pageSize, String normalizedNumber) throws Exception {
        String filter = "cn:" + normalizedNumber;
        // page + 1 converts the caller's zero-based page to the request's page number; for
        // example, page 0 asks for page 1.
        return remoteNeotron.callLogService().getCallLogs(1, ApiUtils.getMsisdn(), page + 1, pageSize, filter, getAuthHeaders());
    }

    /**
     * The callback is optional; a null callback is skipped.
     */
    private static void notifyCallBack(RecentActivityCallBack recentActCallBack, CallLog callLog) throws Exception {
        if (recentActCallBack != null) {
            recentActCallBack.onComplete(callLog);
        }
    }

    /**
     * Maps each item in order, passing false and the parsed item number to
     * ApiUtils.toRecentActivity; an empty items list gives an empty result.
     */
    private static List<RecentActivityDisplayable> mapCallLogItems(CallLog callLog) throws Exception {
        List<CallLog.CallLogItem> items = callLog.getItems();
        List<RecentActivityDisplayable> mappedItems = new ArrayList<>();

        for (CallLog.CallLogItem item : items) {
            RecentActivityDisplayable activityDisplayable = ApiUtils.toRecentActivity(
                    item, false, StringParsingUtils.parseNumber(item.getNumber()));
            mappedItems.add(activityDisplayable);
        }

        return mappedItems;
    }

    /**
     * Looks up a number and emits the stored Caller. The normalized number is queried, and the
     * response becomes a Caller built with the suppression flags and the original phoneNumber.
     * That Caller is then written to Realm and read back, all on the io thread.
     */
    @Nullable
    public Observable<Caller> lookupCaller(String phoneNumber, boolean categorySuppressed, boolean nameSuppressed) {
        LogUtil.debug(TAG + "doLookup", "number:" + phoneNumber + "    categorySuppressed?" + categorySuppressed + "   nameSuppressed?" + nameSuppressed);

        final String normalizedNumber = PhoneNumberHelper.normalizeNumber(phoneNumber);
        IFoRemoteNeotron remoteNeotron;

        if (MockDataConfig.INSTANCE.getShouldMockLookupItems()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        Observable<Caller> dataPublisher =
                Observable.<LookupResponse>defer(() -> createLookupSource(remoteNeotronMem, normalizedNumber))
                        .subscribeOn(Schedulers.io())
                        .map((LookupResponse lookupResponse)
                                -> mapLookupToCaller(phoneNumber, categorySuppressed, nameSuppressed, lookupResponse))
                        .map((Caller caller) -> storeCaller(caller))
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<LookupResponse> createLookupSource(IFoRemoteNeotron remoteNeotron, String normalizedNumber) throws Exception {
        return remoteNeotron.lookupService().lookupNumber(1, ApiUtils.getMsisdn(), normalizedNumber, getAuthHeaders());
    }

    /**
     * Passes the number as the caller gave it, not the normalized one sent in the request.
     */
    private static Caller mapLookupToCaller(String phoneNumber, boolean categorySuppressed, boolean nameSuppressed, LookupResponse lookupResponse) throws Exception {
        return ApiUtils.toCaller(lookupResponse, phoneNumber, categorySuppressed, nameSuppressed);
    }

    /**
     * Writes the caller in one Realm transaction and returns the object reloaded through callerDao
     * by the id that Caller.storeInRealm returned. If the transaction throws, the error propagates
     * into the lookup chain.
     */
    private Caller storeCaller(Caller caller) throws Exception {
        /* Store the caller in the database, then reload it by its stored id. */
        final String[] idOfStoredCallerObject = new String[1];
        // A one-element array lets the transaction lambda hand back the stored id; it starts with
        // the caller's own id and is replaced by the id from storeInRealm.
        idOfStoredCallerObject[0] = caller.getId();

        try {
            // Opens a Realm on the current io thread; it is closed on both the success and the
            // failure path.
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.executeTransaction((r) -> storeCallerIdInRealm(idOfStoredCallerObject, caller, realm, r));
            } catch (Throwable throwable) {
                // On failure the Realm is closed before rethrowing. An error while closing is
                // attached as a suppressed exception, so the original error is the one that
                // propagates.
                if (realm != null) {
                    try {
                        realm.close();
                    } catch (Throwable x2) {
                        throwable.addSuppressed(x2);
                    }
                }

                throw throwable;
            }

            realm.close();
        } catch (Exception error) {
            // After a failure the Realm is already closed, and the error is passed on to the
            // lookup chain.
            LogUtil.error(TAG, "Error inserting Caller to Realm:", error);
            throw error;
        }
        /* Load the stored version of the caller from the database. */

        Caller loadedCaller = callerDao.getCallerById(idOfStoredCallerObject[0]);
        return loadedCaller;
    }

    private static void storeCallerIdInRealm(String[] idOfStoredCallerObject, Caller caller, Realm realm, Realm r) {
        String personId = Caller.storeInRealm(caller, realm);
        /* Save primary key so we can reload the object. */
        idOfStoredCallerObject[0] = personId;
    }

    /**
     * Builds a feedback report from the given items and sends it; the response must pass
     * checkResponse. The report is stamped with the current UTC time, the app's package name, and
     * the device time zone and DST values.
     */
    public Observable<Response<Void>> sendReport(List<ReportItem> changes) {
        // The pattern writes a literal Z and the formatter is set to UTC, so the timestamp is the
        // current instant in UTC whatever the device zone. A new formatter is made per call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        ReportRequest request = new ReportRequest();
        request.setReportItems(changes);
        // Needs a non-null application context.
        request.setClientIdentifier(MainApplication.getAppContext().getPackageName());
        request.setReportTimestamp(dateFormatter.format(new Date()));
        request.setReportTimezone(DeviceInfoUtils.getTimezone());
        request.setReportTimezoneDst(DeviceInfoUtils.getTimezoneDst());

        IFoRemoteNeotron remoteNeotron;
        // Feedback goes to FoRemotePaleotron when MockDataConfig's feedback flag is on.
        if (MockDataConfig.INSTANCE.getShouldMockFeedbackService()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        // The request object is built once, before the Observable, so each retry resends the same
        // timestamp.
        Observable<Response<Void>> dataPublisher =
                Observable.<Response<Void>>defer(() -> createReportSource(remoteNeotronMem, request))
                        .map(ApiUtils::checkResponse)
                        .subscribeOn(Schedulers.io())
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<Response<Void>> createReportSource(IFoRemoteNeotron remoteNeotron, ReportRequest request) throws Exception {
        return remoteNeotron.feedbackService().sendFeedback(1, ApiUtils.getMsisdn(), request, getAuthHeaders());
    }

    /**
     * Saves the categories locally first, synchronously on the calling thread, and returns the put
     * request, which only goes out when subscribed.
     */
    public Observable<Response<Void>> applyCategorySettings(List<? extends CategorySetting> categories) {
        CategorySettingList categorySettings = new CategorySettingList();
        categorySettings.setSettings(categories);
        saveCategories(categorySettings);

        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getShouldMockUserPreference()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        Observable<Response<Void>> dataPublisher =
                Observable.<Response<Void>>defer(() -> createCategoryUpdateSource(remoteNeotronMem, categorySettings))
                        .map(ApiUtils::checkResponse)
                        .subscribeOn(Schedulers.io())
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<Response<Void>> createCategoryUpdateSource(IFoRemoteNeotron remoteNeotron, CategorySettingList categorySettings) throws Exception {
        return remoteNeotron.featuresAndUserPrefsService().putCategorySettings(1, ApiUtils.getMsisdn(), categorySettings, getAuthHeaders());
    }

    /**
     * Starts paging at page 1 from the control number stored in ApiUtils; loadNextPageIfNeeded
     * requests the later pages.
     */
    public void fetchCallLogs(@Nullable final Consumer<List<ApiUtils.ActivityFromCaller>> onSuccessHandler, @Nullable Consumer<Throwable> onErrorHandler, boolean expectRecursiveCall) {
        final int ctrPageToRequest = 1; /* start on first page.*/
        final int ctrlNumFrom = ApiUtils.getControlNumberId();
        fetchCallLogPages(onSuccessHandler, onErrorHandler, ctrPageToRequest, ctrlNumFrom, expectRecursiveCall);
    }

    /**
     * Schedules deletion of the given activities after a six second delay.
     *
     * @param activityIds The ids of the activities to delete.
     * @param observer    The observer that will receive the response.
     */
    public void deleteActivities(@NotNull List<Integer> activityIds, @NotNull Observer<Response<Void>> observer) {
        scheduleDelete(activityIds, observer, 6000L);
    }

    /**
     * Get activity from Neotron
     *
     * @param page                        The page to fetch.
     * @param suppressCategorySuppression Whether the category is suppressed.
     * @param suppressNameSuppression     Whether the name is suppressed.
     * @return Observable that is triggered when finished.
     */
    @Nullable
    public Observable<List<ApiUtils.ActivityFromCaller>> fetchActivities(int page, boolean suppressCategorySuppression, boolean suppressNameSuppression) {
        // Call-log reads use FoRemotePaleotron when MockDataConfig's call-log flag is on.
        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;
        // The filter is read when this method is called, not at subscription time.
        final String numberFrom = ApiUtils.getCallLogFilter();

        Observable<List<ApiUtils.ActivityFromCaller>> dataPublisher =
                Observable.<CallLog>defer(() -> createActivityPageSource(remoteNeotronMem, page, numberFrom))
                        .subscribeOn(Schedulers.io())
                        .map((CallLog callLog) -> mapActivities(suppressCategorySuppression, suppressNameSuppression, callLog))
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    /**
     * Requests up to 100 items of the given page with the given filter.
     */
    private static ObservableSource<CallLog> createActivityPageSource(IFoRemoteNeotron remoteNeotron, int ctrPageToRequest, String numberFrom) throws Exception {
        return remoteNeotron.callLogService().getCallLogs(1, ApiUtils.getMsisdn(), ctrPageToRequest,
                100, numberFrom, getAuthHeaders());
    }

    /**
     * Uses the caller's suppression flags and false as the last flag, where
     * mapActivitiesWithSuppression passes true.
     */
    private static List<ApiUtils.ActivityFromCaller> mapActivities(boolean suppressCategorySuppression, boolean suppressNameSuppression, CallLog callLog) throws Exception {
        return ApiUtils.toActivitiesFromCaller(callLog,
                suppressCategorySuppression, suppressNameSuppression,
                false);
    }

    /**
     * Get activity for the given date range.
     * This will only get the first page of pageSize items for the given range.
     *
     * @param startDate                   The start date.
     * @param endDate                     The end date, or null for no end date.
     * @param pageSize                    The number of items to fetch.
     * @param suppressCategorySuppression Whether the category is suppressed.
     * @param suppressNameSuppression     Whether the name is suppressed.
     * @return Observable that is triggered when finished with the list of activities.
     */
    @Nullable
    public Observable<List<ApiUtils.ActivityFromCaller>> fetchActivitiesByDateRange(@NotNull Date startDate, @Nullable Date endDate, int pageSize, boolean suppressCategorySuppression, boolean suppressNameSuppression) {
        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        IFoRemoteNeotron remoteNeotronMem = remoteNeotron;
        final String filter;

        // With an end date, the filter is the end-date prefix, a pipe, then the start-date filter;
        // without one, only the start-date filter is sent.
        if (endDate != null) {
            filter = ApiUtils.formatDateFilterPrefix(endDate) + "|" + ApiUtils.formatDateFilter(startDate);
        } else {
            filter = ApiUtils.formatDateFilter(startDate);
        }

        // Mapping comes after retryWhen and the SIT error handler, so a mapping failure is not
        // retried and does not reach SimChangeHandler.
        Observable<List<ApiUtils.ActivityFromCaller>> dataPublisher =
                Observable.<CallLog>defer(() -> createSearchSource(remoteNeotronMem, pageSize, filter))
                        .subscribeOn(Schedulers.io())
                        .retryWhen(new RetrySitError())
                        .doOnError(SimChangeHandler::onSitRetryFailed)
                        .map((CallLog callLog) -> mapActivitiesForRange(suppressCategorySuppression, suppressNameSuppression, callLog))
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    /**
     * Always requests page 1, so only the first pageSize items of the range come back.
     */
    private static ObservableSource<CallLog> createSearchSource(IFoRemoteNeotron remoteNeotron, int pageSize, final String filter) throws Exception {
        return remoteNeotron.callLogService().getCallLogs(1, ApiUtils.getMsisdn(), 1,
                pageSize, filter, getAuthHeaders());
    }

    private static List<ApiUtils.ActivityFromCaller> mapActivitiesForRange(boolean suppressCategorySuppression, boolean suppressNameSuppression, CallLog callLog) throws Exception {
        return ApiUtils.toActivitiesFromCaller(callLog,
                suppressCategorySuppression, suppressNameSuppression,
                false);
    }

    /*
     * Get event summary messages from Neotron
     *
     * @param phoneNumber The phone number of the other party.
     * @param page        The page to fetch.
     * @param pageSize    The size of the page.
     * @return Observable that is triggered when finished.
     */
    public Observable<List<RecentActivityDisplayable>> fetchEventSummaryMessages(String phoneNumber, int page, int pageSize) {
        // Fetches the event summary for one party and keeps only the text messages.
        LogUtil.debug(TAG + "getEventSummaryMessagesFrom", "getting calls from " + phoneNumber);
        // Combines the "cn:" filter for the normalized number with ApiUtils.getCallLogFilter.
        final String filter = ApiUtils.combineFilters("cn:" + PhoneNumberHelper.normalizeNumber(phoneNumber), ApiUtils.getCallLogFilter());
        // Sends the current UTC offset in minutes with the request, e.g. 330 for a zone five and a
        // half hours ahead.
        final int dayOffset = getTimezoneOffsetMinutes();

        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        IFoRemoteNeotron remoteNeotronMem = remoteNeotron;

        // The server sorts the results by date:desc, and the text filter runs afterwards. A
        // returned page can therefore hold fewer than pageSize entries, or none.
        Observable<List<RecentActivityDisplayable>> dataPublisher =
                Observable.defer(() -> createEventSummarySource(remoteNeotronMem, dayOffset, page, pageSize, filter))
                        .subscribeOn(Schedulers.io())
                        .map(ApiUtils::toRecentActivities
                        ).map(activity -> filterTextMessages(activity)
                        ).retryWhen(new RetrySitError()
                        ).doOnError(SimChangeHandler::onSitRetryFailed
                        ).observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<EventSummary> createEventSummarySource(IFoRemoteNeotron remoteNeotron, int dayOffset, int page, int pageSize, String filter) throws Exception {
        return remoteNeotron.callLogService().getEventSummary(1, ApiUtils.getMsisdn(), 2,
                dayOffset, page, pageSize, filter, "date:desc", getAuthHeaders());
    }

    // Keeps only the text message events.
    private List<RecentActivityDisplayable> filterTextMessages(List<RecentActivityDisplayable> activity) {
        List<RecentActivityDisplayable> textMessages = new ArrayList<>();
        for (RecentActivityDisplayable act : activity) {
            // Compares the event type with the numeric value of CommEventType.TEXT; every other
            // type is dropped.
            if (act.getCommEventType() == ApiUtils.CommEventType.TEXT.getValue()) {
                textMessages.add(act);
            }
        }
        return textMessages;
    }

    /*Stores each category locally; a category is on when it sends calls to voicemail.*/
    private static void saveCategories(@NotNull final CategorySettingList categorySettings) {
        // A HashSet collapses Category objects that compare equal before all of them are written
        // in one updateCategories call.
        final HashSet<Category> categories = new HashSet<Category>();

        for (CategorySetting setting : categorySettings.getSettings()) {
            // For example, bucket 3 with SendToVoicemail becomes Category(3, on), and the same
            // bucket with any other disposition becomes Category(3, off).
            boolean isOn = setting.getDisposition() == Disposition.SendToVoicemail.getValue();
            OnOffState onOffState = OnOffState.Companion.of(isOn);
            categories.add(new Category(setting.getBucketId(), onOffState));
        }

        new CategoryDaoRealmImpl().updateCategories(categories);
    }

    @Nullable
    public Observable<List<ApiUtils.ActivityFromCaller>> fetchOutgoingActivities() {
        // Fetches one page of up to 100 outgoing calls using the "toctrlnum:" filter and maps them
        // with both suppression flags off.
        IFoRemoteNeotron remoteNeotron;
        if (MockDataConfig.INSTANCE.getMockCallLogItemsEnabled()) {
            remoteNeotron = FoRemotePaleotron.instance;
        } else {
            remoteNeotron = FoRemoteNeotron.INSTANCE;
        }

        final IFoRemoteNeotron remoteNeotronMem = remoteNeotron;
        // Read when the method is called, so this Observable keeps the control number it was built
        // with.
        final String numberFrom = "toctrlnum:" + ApiUtils.getControlNumberId();

        Observable<CallLog> loader = Observable.<CallLog>defer(() -> createOutgoingSource(remoteNeotronMem, numberFrom))
                .subscribeOn(Schedulers.io())
                .retryWhen(new RetrySitError())
                .doOnError(SimChangeHandler::onSitRetryFailed);

        final Observable<List<ApiUtils.ActivityFromCaller>> dataPublisher =
                loader.map((CallLog callLog) -> mapActivitiesUnfiltered(callLog))
                        .observeOn(AndroidSchedulers.mainThread());

        return dataPublisher;
    }

    private static ObservableSource<CallLog> createOutgoingSource(IFoRemoteNeotron remoteNeotron, String numberFrom) throws Exception {
        return remoteNeotron.callLogService().getCallLogs(1, ApiUtils.getMsisdn(), 1,
                100, numberFrom, getAuthHeaders());
    }

    /**
     * Suppression is never applied here: both suppression flags and the last flag are false.
     */
    private static List<ApiUtils.ActivityFromCaller> mapActivitiesUnfiltered(CallLog callLog) throws Exception {
        return ApiUtils.toActivitiesFromCaller(callLog,
                false,
                false,
                false);
    }

    /**
     * Checked exception that carries the empty-deletion case from deleteDeferred to the delete
     * observer, which recognizes it by type.
     */
    private static class EmptyListException extends Exception {
        public EmptyListException(String s) {
            super(s);
        }
    }
}
