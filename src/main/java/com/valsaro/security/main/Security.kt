package com.valsaro.security.main

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.valsaro.security.api.AddHeadersInterceptor
import com.valsaro.security.api.ApiResult
import com.valsaro.security.api.ApiResult.Status
import com.valsaro.security.api.ApiService
import com.valsaro.security.api.GzipInterceptor
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.api.model.AppTokenMessage
import com.valsaro.security.api.model.EsimDevice
import com.valsaro.security.api.model.Euicc
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.MSISDNResponse
import com.valsaro.security.api.model.ManageServiceProvision
import com.valsaro.security.api.model.ManageServiceServiceInstance
import com.valsaro.security.api.model.ServiceInstance
import com.valsaro.security.api.model.ServiceInstanceMessage
import com.valsaro.security.api.model.ServiceInstanceToken
import com.valsaro.security.api.model.ServiceItem
import com.valsaro.security.api.model.ThreegppAuth
import com.valsaro.security.api.model.ThreegppAuthAkaChallengeResponse
import com.valsaro.security.api.model.ThreegppAuthAkaImsi
import com.valsaro.security.api.model.ThreegppAuthIP
import com.valsaro.security.api.model.ThreegppAuthToken
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import com.valsaro.security.utils.Utility
import com.valsaro.security.utils.UtilityInterface
import com.valsaro.visualvoicemail.api.model.ThreegppAuthAkaChallenge
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.future.future
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gets the phone number (MSISDN) and a service instance token (SIT) from the sign-in service, by
 * EAP-AKA through the SIM or by IP over the cellular network, and keeps the results in mutable
 * fields between calls. serviceName is sent with the service provisioning and service instance
 * requests. Card access and the byte derivations are delegated to utility, so tests can supply
 * their own UtilityInterface.
 */
@ExperimentalCoroutinesApi
class Security(
    private val mApplication: Application,
    mUtility: UtilityInterface,
    preferences: SecurityPrefs,
    connectivity: Connectivity,
    serviceName: String,
    appName: String,
    deviceModel: String,
    osVersion: String,
    appBuildVersion: String
) : SecurityInterface {

    /**
     * Each constructor argument is copied to a private property of the same kind. mApplication is
     * also kept as a property of its own, so application and mApplication refer to the same
     * Application, and the methods below use both names.
     */
    private val application = mApplication
    private val utility = mUtility
    private val prefs = preferences
    private val connectivity: Connectivity = connectivity
    private val serviceName = serviceName
    private val appName = appName
    private val deviceModel = deviceModel
    private val osVersion = osVersion
    private val appBuildVersion = appBuildVersion

    /**
     * Builds prefs and connectivity from the application and takes the names from BuildConfig.
     */
    constructor(application: Application,
               utility: UtilityInterface) : this(application, SecurityPrefs(application), utility, Connectivity.getInstance(application))

    /**
     * Takes prefs before utility, unlike the primary constructor, and fills the five naming
     * strings from BuildConfig and from Build.MODEL and Build.VERSION.RELEASE of the running
     * device. The public two-argument constructor and the companion's invoke both build through
     * this one.
     */
    internal constructor(
        application: Application,
        prefs: SecurityPrefs,
        utility: UtilityInterface,
        connectivity: Connectivity
    ) : this(application, utility, prefs, connectivity, BuildConfig.SERVICE, BuildConfig.APP_NAME,
        Build.MODEL, Build.VERSION.RELEASE, BuildConfig.VERSION_CODE)

    private val sitTokenForNextApi: ConflatedBroadcastChannel<String> =
        ConflatedBroadcastChannel()

    /**
     * Holds the latest SITToken. It is set only by a fully successful run, and later failed runs
     * change just its responseCode. It can be read from outside for tests, but only this class
     * assigns it.
     */
    @get:VisibleForTesting
    var sitToken: SITToken = SITToken()
        private set
    /**
     * Latest phone-number result. resetTokens replaces it with an empty MSISDNItem at the start of
     * every public request, the MSISDN flows return it, and the SIT flows fill it at their MSISDN
     * step so the final SITToken can copy its msisdn.
     */
    private var msisdnItem: MSISDNItem = MSISDNItem()

    /**
     * Base64 form of the IMEI URN, or of a random UUID when the IP flows cannot read the IMEI.
     * resetTokens leaves it alone, so once set it is reused by later IP calls. Every EAP-AKA run
     * that gets past the identifier checks overwrites it with the IMEI form, and it is then sent
     * as the device id in each message.
     */
    private var cachedId = ""
    /**
     * Hold the AKA token returned by a successful full exchange, in deviceId when the eSIM flag
     * was true and in deviceKey otherwise. Both start empty and live only in memory. While the
     * matching one is empty the full exchange runs; once it is set, the next run with the same
     * flag takes the fast path.
     */
    private var deviceKey: String = ""
    private var deviceId: String = ""
    /**
     * Set to AUTH_AKA or AUTH_IP by the SIT flows and saved to prefs each time; the MSISDN flows
     * leave it alone. The companion's invoke may also set it, because the private setter is
     * visible inside the class's companion.
     */
    @get:VisibleForTesting
    var authenticationType: AuthenticationType =
        AuthenticationType.NO_AUTH
        private set

    @RequiresApi(Build.VERSION_CODES.P)
    private fun hasCarrierPrivileges(subscriptionId: Int?): Boolean {
        val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (subscriptionId != null) {
            return tm.createForSubscriptionId(subscriptionId).hasCarrierPrivileges()
        }
        return tm.hasCarrierPrivileges()
    }

    /**
     * True on API levels below 28. The flows use it to choose between the READ_PHONE_STATE
     * permission and carrier privileges as the gate for reading device identifiers.
     */
    private fun isBelowAndroid9(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    /**
     * Builds a new HTTP stack on every call: each flow calls this once and uses the result for all
     * its steps. The Boolean reaches only the GzipInterceptor. Callers pass the same flag they use
     * for eSIM handling or for getImei, so one value drives both.
     */
    private fun buildRemoteDataSource(isDebugLevel: Boolean): RemoteDataSource {

        val logger = HttpLoggingInterceptor.Logger { message -> }
        val httpLoggingInterceptor = HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BODY)
        // The interceptor receives the service, app and device strings given to this object, the
        // flag and the utility, so every request of a flow is shaped from the same constructor
        // values.
        val gzipInterceptor= GzipInterceptor(serviceName, appName, deviceModel, osVersion,appBuildVersion,isDebugLevel,utility)
        val addHeadersInterceptor= AddHeadersInterceptor(serviceName)
        // Connect and read timeouts are 20 seconds each. addHeadersInterceptor is a network
        // interceptor, so OkHttp runs it for each request that goes to the network, including
        // redirects and retries. gzipInterceptor is an application interceptor and runs once per
        // call, before it.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addNetworkInterceptor(addHeadersInterceptor)
            .addInterceptor(gzipInterceptor)
            .build()
        val gson: Gson = GsonBuilder()
            .disableHtmlEscaping()
            .create()

        // The base URL is read from prefs on every build, with the literal passed as the argument
        // to getBaseUrl, so a saved URL changes the server for every flow built after it. The
        // Retrofit ApiService is wrapped in RemoteDataSource, whose fetch methods return ApiResult
        // values.
        return RemoteDataSource(
            Retrofit.Builder()
                .baseUrl(prefs.getBaseUrl("https://eas3.msg.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build().create(ApiService::class.java)
        )
    }

    /**
     * Checked against the application context. The flows rely on it only below API 28, where it
     * decides between throwing and reading the IMEI.
     */
    private fun hasPhoneStatePermission(): Boolean =
        ContextCompat.checkSelfPermission(
            application.applicationContext,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Gives both result fields fresh empty objects. Every public request calls it first, so the
     * failure branches that only set responseCode write onto these empty objects, and a caller
     * never sees a token or number left from an earlier request. cachedId, deviceKey and deviceId
     * are not touched.
     */
    private fun resetTokens() {
        sitToken = SITToken()
        msisdnItem = MSISDNItem()
    }

    /**
     * Requests the MSISDN via EAP-AKA and returns a CompletableFuture with an MSISDNItem object.
     */
    override fun requestMsisdn(isDebugLevel: Boolean,subscriptionId: Int?): CompletableFuture<MSISDNItem> {
        // The reset runs on the calling thread before the coroutine starts. GlobalScope.future
        // with no dispatcher runs msisdnByEapAka on Dispatchers.Default. An IOException thrown by
        // the checks completes the returned future exceptionally instead of reaching the caller
        // directly.
        resetTokens()
        val msisdnByEapAka = GlobalScope.future {
            msisdnByEapAka(isDebugLevel,subscriptionId)
        }

        return msisdnByEapAka
    }

    /**
     * Requests a SITToken via EAP-AKA and returns a CompletableFuture with a SITToken object.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun requestSitToken(isDebugLevel: Boolean,subscriptionId: Int?): CompletableFuture<SITToken> {
        // The Boolean named isDebugLevel is handed to doAuthByEapAka as isEsim. There it selects
        // EID/ICCID reading and deviceId over deviceKey, and it is also passed on to
        // buildRemoteDataSource.
        utility.log("i", "security_module", "start eapaka")
        resetTokens()
        // Runs on Dispatchers.IO; the permission IOExceptions thrown by doAuthByEapAka complete
        // this future exceptionally.
        val authTokenIp = GlobalScope.future(Dispatchers.IO) {
            doAuthByEapAka(isDebugLevel,subscriptionId)
        }

        return authTokenIp
    }

    /**
     * Requests the MSISDN by IP and returns a CompletableFuture with an MSISDNItem object.
     */
    override fun requestMsisdnOnly(isDebugLevel: Boolean): CompletableFuture<MSISDNItem> {
        // Resets both results, then reads the number over a cellular connection without the SIM;
        // the flag goes to doMsisdnByIp as useIp, which feeds getImei and buildRemoteDataSource.
        resetTokens()
        val msisdnByEapAka = GlobalScope.future {
            doMsisdnByIp(isDebugLevel)
        }

        return msisdnByEapAka
    }

    /**
     * Requests an IP-based SITToken and returns a CompletableFuture with a SITToken object.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun requestSitTokenOnly(isDebugLevel: Boolean): CompletableFuture<SITToken> {
        // Same reset-then-run pattern as requestSitToken, but the token comes from doAuthByIp,
        // which needs neither the SIM challenge nor a stored AKA token.
        resetTokens()
        val authTokenIp = GlobalScope.future(Dispatchers.IO) {
            doAuthByIp(isDebugLevel)
        }
        return authTokenIp
    }

    /**
     * The body is empty, so every addLog call in this class records nothing; requestSitToken's
     * utility.log is the only log call here that is handed to another object.
     */
    internal suspend fun addLog(tag: String = "", message: String) {
    }

    @RequiresApi
    @VisibleForTesting
    suspend fun doAuthByEapAka(isEsim: Boolean, subId: Int?): SITToken {

        addLog(MODULE, "EAPAKA start")

        // Gate by API level. Below 28 without READ_PHONE_STATE the call throws at once. At 28 and
        // above without carrier privileges for subId, or below API 24, it throws the "authenticate
        // by ip" IOException. For example, API 29 with privileges passes, and API 27 with the
        // permission granted also passes.
        if (isBelowAndroid9() && !hasPhoneStatePermission()) {
            addLog(MODULE, "need read phone state permission")
            throw IOException("need read phone state permission")
        } else if (!isBelowAndroid9() && !hasCarrierPrivileges(subId) ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        ) {
            // This detailed text only feeds addLog; the exception actually thrown carries the
            // shorter fixed message below.
            val ex =
                IOException(
                    "EapAka failed...\n " +
                            "hasCarrierPrivileges: ${hasCarrierPrivileges(subId)}. \n " +
                            "OS version: ${Build.VERSION.SDK_INT}. \n " +
                            "Build number:${Build.FINGERPRINT}. \n " +
                            "OEM: ${Build.MANUFACTURER}" +
                            ", please authenticate by ip"
                )
            addLog(MODULE, ex.localizedMessage!!)
            throw IOException("please authenticate by ip caused by android 6 below or no carrier privileges")
        }

        // Built before the identifier checks, so a run that stops at a missing IMSI or MCC/MNC
        // still builds an unused client.
        val dataSource = buildRemoteDataSource(isEsim)

        // The IMSI is read for the given subscription, while the IMEI read takes the eSIM flag and
        // the MCC/MNC read takes neither, so on a multi-SIM device these may come from different
        // slots.
        val imsi = utility.getImsi(application.applicationContext, subId)
        val imei = utility.getImei(application.applicationContext, isEsim)
        val imeiFormat = utility.imeiToUrn(imei)
        val mini = utility.getMccMnc(application.applicationContext)

        addLog(MODULE, "properties:[imsi:$imsi, imei:$imei, imeiFormat:$imeiFormat, mccmnc: $mini]")

        // Missing identifiers skip the exchange and return whatever token is already held, the
        // empty one resetTokens left.
        if (imsi.isNullOrEmpty() || imeiFormat.isNullOrEmpty()) {
            addLog(MODULE, "imsi, or imei is null")
            return sitToken
        }
        if (mini.isEmpty()) {
            addLog(MODULE, "mnc, or mcc not available")
            return sitToken
        }
        // The MCC/MNC string is turned into a domain and joined with the IMSI into the network
        // access identifier, which the exchanges below send as the subscriber identity.
        val imsiDomain = utility.concatMccMnc(mini)

        val imsiEap = utility.buildNai(imsi, imsiDomain)
        // Overwritten on every run that gets this far, so after an EAP-AKA attempt the IP flows
        // reuse this IMEI-based id instead of computing their own.
        cachedId = utility.encodeStringBase64(imeiFormat)

        // The eSIM flag picks which stored token is used: deviceId for eSIM runs, deviceKey
        // otherwise. A token stored by an eSIM run is not seen by a non-eSIM run, and the other
        // way round.
        val authKey = if (isEsim) deviceId else deviceKey

        var esimDevice: EsimDevice? = null
        // Only eSIM runs send an EsimDevice, built from the EID of subId and the ICCID. Non-eSIM
        // runs pass null, and the ServiceItem in the provisioning steps then carries no device.
        if (isEsim) {
            val eId = utility.getEid(application.applicationContext, subId)
            val iccid = utility.getIccId(application.applicationContext)
            esimDevice = EsimDevice(eId, Euicc(0, iccid))
        }
        addLog(
            MODULE,
            "properties:[imsiDomain:$imsiDomain, imsieap:$imsiEap, imeibase64:$imeiFormat ]"
        )
        // Saved before any request is sent, so the stored type reads AUTH_AKA even when the
        // exchange below fails.
        authenticationType = AuthenticationType.AUTH_AKA
        prefs.saveAuthType(authenticationType)

        // Without a stored key the full AKA exchange runs; otherwise the fast one
        when (authKey.isNullOrEmpty()) {
            // Full exchange with no handed-in first response. In the fast call,
            // performFastAkaAuthentication's ki receives cachedId, opc the stored token, retried
            // the eSIM flag and attempt the subscription id, and those names are used in that
            // method as they are.
            true -> performFullAkaAuthentication(
                imsiEap,
                cachedId,
                esimDevice,
                dataSource,
                isEsim,
                subId,
                null
            )
            else -> performFastAkaAuthentication(
                imsiEap,
                cachedId,
                authKey,
                esimDevice,
                dataSource,
                isEsim,
                subId
            )
        }
        // Both paths write their outcome into the sitToken field rather than returning it, so this
        // return gives the caller whatever the chosen exchange left there.
        return sitToken
    }

    suspend fun doAuthByIp(isEsim: Boolean): SITToken {

        // cachedId is computed only when empty; a value left by an earlier IP or EAP-AKA run is
        // reused as it is.
        if (cachedId.isNullOrEmpty()) {
            // Traced cases: below API 28 with the permission, or 28+ with carrier privileges, the
            // IMEI is used. Below 28 without the permission the call throws. 28+ without
            // privileges falls to the UUID branch, because there the second test reduces to
            // hasCarrierPrivileges, which has just returned false.
            when {
                (isBelowAndroid9() && hasPhoneStatePermission()) || (!isBelowAndroid9() && hasCarrierPrivileges(null)) -> {
                    val imei = utility.getImei(application.applicationContext, isEsim)
                    val imeiFormat = utility.imeiToUrn(imei)
                    cachedId = utility.encodeStringBase64(imeiFormat)
                }
                isBelowAndroid9() || (hasCarrierPrivileges(null)) -> {
                    addLog(MODULE, "need read phone state permission")
                    throw IOException("need read phone state permission")
                }
                else -> {
                    // A random UUID keeps the request shape when the IMEI cannot be read. Since
                    // cachedId is then non-empty, the same UUID is reused by later IP calls on
                    // this instance.
                    val uuid = UUID.randomUUID().toString()
                    cachedId = utility.encodeStringBase64(uuid)
                }
            }
        }

        // Saved before the connection is acquired, so it stays AUTH_IP even if no cellular
        // connection is obtained.
        authenticationType = AuthenticationType.AUTH_IP
        prefs.saveAuthType(authenticationType)

        val uri = Uri.parse("https://eas3.msg.operator.example/generic_devices")
        // The IP flow only works over mobile data, so the connection is requested for the fixed
        // URI and the result is a Boolean. When it is false no request is sent and the held
        // sitToken is returned unchanged.
        val cellularConnection = connectivity.acquireMobileConnection(uri)
        addLog(MODULE, "aquired mobile connection: $cellularConnection")

        if (cellularConnection) {
            val dataSource = buildRemoteDataSource(isEsim)
            // eSIM IP runs send a device with empty EID and ICCID strings, because this flow reads
            // neither from the card.
            val esimDevice: EsimDevice? = if (isEsim) {
                EsimDevice("", Euicc(0, ""))
            } else {
                null
            }

            // The finally block releases the mobile network even when doIPAuthentication throws,
            // so a failed parse does not leave the connection held.
            try {
                doIPAuthentication(cachedId, dataSource, esimDevice)
            } finally {
                connectivity.stopUsingNetwork()
            }
        } else {
            addLog(MODULE, "cellular connection required")
        }
        // When reached through requestSitTokenOnly this is the token written by
        // doIPAuthentication, or the empty one from resetTokens when no connection was acquired.
        return sitToken
    }


    /**
     * Runs the three IP authentication steps (MSISDN, service provisioning, service instance token)
     * and stores the resulting [SITToken], or puts the failure code on it.
     */
    private suspend fun doIPAuthentication(key: String, remoteDataSource: RemoteDataSource, securityDevice: EsimDevice?) {
        // The local IP address is read only for the log line; the requests identify the device by
        // the key argument.
        addLog("security_module", "doIPAuthentication: ${utility.getLocalIpAddress(true)}")
        // Request ids increase with every message sent in this flow
        var counterId = 1
        // Worked ids: step 1 sends 1 and 2, step 2 sends 3 and 4, step 3 sends 5 and 6. Each step
        // pairs a 3gppAuthentication object with its request object, and both carry the same key.
        val threegppAuthenticationIP = ThreegppAuthIP(
            0, "3gppAuthentication",
            0, counterId++, key
        )
        val msisdnMessageObject = MSISDNMessageObject(
            "getMSISDN",
            counterId++, key
        )
        addLog("security_module", "IPAuth step1 request: threegppAuthIP, MSISDNMessageObject : $threegppAuthenticationIP, $msisdnMessageObject")
        val appTokenMessageResult: ApiResult<JsonArray> =
            remoteDataSource.fetchIpDevices(threegppAuthenticationIP, msisdnMessageObject)

        addLog("security_module", "IPAuth step1 response: appTokenMessageResult,msisdnResponse: $appTokenMessageResult")

        // SUCCESS means the HTTP call produced an array. ERROR copies the ApiResult's own
        // responseCode onto sitToken. LOADING does nothing and leaves sitToken as it was.
        when (appTokenMessageResult.status) {
            ApiResult.Status.SUCCESS -> {
                // Element 0 is always parsed as the status message and element 1 as the step's
                // payload; a response with fewer than two elements makes the index access throw
                // out of this method.
                val appTokenMessageObject = appTokenMessageResult.data!!
                val appTokenMessage: AppTokenMessage = JsonUtil.fromJson(appTokenMessageObject[0].asJsonObject, AppTokenMessage::class.java)
                val msisdnResponse: MSISDNResponse = JsonUtil.fromJson(appTokenMessageObject[1].asJsonObject, MSISDNResponse::class.java)

                // 1000 moves to the next step. The listed failure codes write the code onto
                // sitToken. Any other code, such as 1003 or 1006, matches no branch and returns
                // with sitToken unchanged.
                when (appTokenMessage.responseCode) {
                    1000 -> {
                        // The number is stored as soon as step 1 succeeds, so msisdnItem holds it
                        // even if step 2 or step 3 fails later.
                        msisdnItem = MSISDNItem(appTokenMessage.responseCode, msisdnResponse.msisdn)
                        val threegppAuthenticationIP1 = ThreegppAuthIP(
                            0, "3gppAuthentication",
                            0, counterId++, key
                        )
                        // The service id comes from the step 1 payload and the device from the
                        // caller; this provisioning request sends 0 where step 3 sends 5.
                        val manageServiceProvision = ManageServiceProvision(
                            "manageService", counterId++, ServiceItem(
                                serviceName,
                                msisdnResponse.serviceId, securityDevice
                            ), 0, key
                        )
                        addLog("security_module", "IPAuth step2 request: threegppAuthIP, manageServiceProvision : $threegppAuthenticationIP1, $manageServiceProvision")

                        val appTokenMessage1Result: ApiResult<JsonArray> =
                            remoteDataSource.fetchIpProvisionDevices(
                                threegppAuthenticationIP1,
                                manageServiceProvision
                            )

                        addLog("security_module", "IPAuth step2 response: appTokenMessage1Result,serviceInstanceMessage: $appTokenMessage1Result")

                        when (appTokenMessage1Result.status) {
                            ApiResult.Status.SUCCESS -> {
                                val appTokenMessage1Object = appTokenMessage1Result.data!!
                                val appTokenMessage1: AppTokenMessage = JsonUtil.fromJson(appTokenMessage1Object[0].asJsonObject, AppTokenMessage::class.java)
                                val serviceInstanceMessage: ServiceInstanceMessage = JsonUtil.fromJson(appTokenMessage1Object[1].asJsonObject, ServiceInstanceMessage::class.java)

                                when (appTokenMessage1.responseCode) {
                                    1000 -> {
                                        // Ids 5 and 6. The new ThreegppAuthIP is built with the
                                        // same key as in steps 1 and 2; only the id differs.
                                        val threegppAuthenticationIP2 =
                                            ThreegppAuthIP(
                                                0, "3gppAuthentication",
                                                0, counterId++, key
                                            )
                                        // Step 3 needs two earlier responses: the serviceId
                                        // from step 1 and the ticket returned by step 2.
                                        val manageServiceServiceInstance =
                                            ManageServiceServiceInstance(
                                                "manageService",
                                                counterId++,
                                                ServiceItem(
                                                    serviceName,
                                                    msisdnResponse.serviceId, securityDevice
                                                ),
                                                ServiceInstance(
                                                    serviceName,
                                                    serviceInstanceMessage.serviceInstance.ticket
                                                ),
                                                5, key
                                            )
                                        addLog("security_module", "IPAuth step3 request: threegppAuthIP, manageServiceServiceInstance : $threegppAuthenticationIP2, $manageServiceServiceInstance")
                                        val appTokenMessage2Result: ApiResult<JsonArray> =
                                            remoteDataSource.fetchIpServiceInstanceDevices(
                                                threegppAuthenticationIP2,
                                                manageServiceServiceInstance
                                            )

                                        addLog("security_module", "IPAuth step3 response: appTokenMessage2Result,serviceInstanceToken: $appTokenMessage2Result")
                                        when (appTokenMessage2Result.status) {
                                            ApiResult.Status.SUCCESS -> {
                                                val appTokenMessage2Object =
                                                    appTokenMessage2Result.data!!
                                                val appTokenMessage2: AppTokenMessage =
                                                    JsonUtil.fromJson(appTokenMessage2Object[0].asJsonObject, AppTokenMessage::class.java)
                                                val serviceInstanceToken: ServiceInstanceToken =
                                                    JsonUtil.fromJson(appTokenMessage2Object[1].asJsonObject, ServiceInstanceToken::class.java)
                                                when (appTokenMessage2.responseCode) {
                                                    1000 -> {
                                                        // Only the full 1000-1000-1000 path builds a new
                                                        // SITToken, combining the step 1 MSISDN with the
                                                        // token and expiry date from the step 3 payload.
                                                        val sitTokenResult =
                                                            serviceInstanceToken.instanceToken
                                                        sitToken = SITToken(
                                                            appTokenMessage2.responseCode,
                                                            msisdnItem!!.msisdn,
                                                            sitTokenResult.serviceInstanceToken,
                                                            sitTokenResult.expirationDate
                                                        )
                                                    }
                                                    1007, 1020, 1111, 1004, 1005 -> {
                                                        addLog("security_module", "FullAkaAuth failed at serviceInstantToken: " + appTokenMessage2.responseCode)
                                                        // Failure branches only overwrite responseCode on
                                                        // the sitToken already held: the empty one that
                                                        // resetTokens left at the start of the call.
                                                        sitToken!!.responseCode =
                                                            appTokenMessage2.responseCode
                                                    }
                                                    // 1010 and 1011 are handled exactly like the codes
                                                    // in the branch above; they differ only in being a
                                                    // separate branch.
                                                    1010, 1011 -> {
                                                        addLog("security_module", "FullAkaAuth failed at serviceInstantToken: " + appTokenMessage2.responseCode)
                                                        sitToken!!.responseCode =
                                                            appTokenMessage2.responseCode
                                                    }
                                                }
                                            }
                                            // On ERROR the code comes from the ApiResult, not from
                                            // a parsed status message, so it can be an HTTP-level
                                            // value rather than one of the 1000-range codes.
                                            ApiResult.Status.ERROR -> {
                                                addLog("security_module", "Ip auth failed at serviceInstantToken")
                                                sitToken!!.responseCode =
                                                    appTokenMessage2Result.responseCode
                                            }
                                            ApiResult.Status.LOADING -> {

                                            }
                                        }
                                    }
                                    // A failure at step 2 leaves the msisdnItem from step 1 in
                                    // place and writes only the code onto sitToken.
                                    1007, 1020, 1111, 1004, 1005 -> {
                                        addLog("security_module", "ip auth failed at serviceInstance: " + appTokenMessage1.responseCode)
                                        sitToken!!.responseCode = appTokenMessage1.responseCode
                                    }
                                    1010, 1011 -> {
                                        addLog("security_module", "Ip auth failed at serviceInstance: " + appTokenMessage1.responseCode)
                                        sitToken!!.responseCode = appTokenMessage1.responseCode
                                    }
                                }
                            }
                            ApiResult.Status.ERROR -> {
                                addLog("security_module", "ip auth failed at serviceInstance")
                                sitToken!!.responseCode = appTokenMessage1Result.responseCode
                            }
                            ApiResult.Status.LOADING -> {

                            }
                        }

                    }
                    // A failure at step 1 leaves msisdnItem empty, because the number is stored
                    // only on 1000.
                    1007, 1020, 1111, 1004, 1005 -> {
                        addLog("security_module", "ip auth failed at msisdn response: " + appTokenMessage.responseCode)
                        sitToken!!.responseCode = appTokenMessage.responseCode
                    }
                    1010, 1011 -> {
                        addLog("security_module", "ip auth failed at msisdn response: " + appTokenMessage.responseCode)
                        sitToken!!.responseCode = appTokenMessage.responseCode
                    }
                }

            }
            ApiResult.Status.ERROR -> {
                addLog("security_module", " ip auth failed at msisdn response")
                sitToken!!.responseCode = appTokenMessageResult.responseCode
            }
            ApiResult.Status.LOADING -> {
            }
        }
    }

    suspend fun doMsisdnByIp(useIp: Boolean): MSISDNItem {
        // Uses isBlank, so a whitespace-only id counts as missing here, while doAuthByIp accepts
        // it; the branches and their outcomes match doAuthByIp's, including the throw below API 28
        // without the permission.
        if (cachedId.isBlank()) {
            cachedId = when {
                isBelowAndroid9() && hasPhoneStatePermission() ||
                        !isBelowAndroid9() && hasCarrierPrivileges(null) ->  utility.getImei(application.applicationContext, useIp)
                        .let { utility.encodeStringBase64(utility.imeiToUrn(it)) }
                isBelowAndroid9() || hasCarrierPrivileges(null) -> {
                    addLog("security_module", "need read phone state permission")
                    throw IOException("need read phone state permission")
                }
                else ->
                    utility.encodeStringBase64(UUID.randomUUID().toString())
            }
        }
        // Unlike doAuthByIp this does not set or save authenticationType. It acquires the
        // connection for its own fixed URI and releases it in the finally block.
        val acquired = connectivity.acquireMobileConnection(Uri.parse("https://eas3.msg.carrier.example/generic_devices"))
        addLog(message = "aquired mobile connection: $acquired")
        if (acquired) {
            try {
                msisdnByIp(cachedId, buildRemoteDataSource(useIp))
            } finally {
                connectivity.stopUsingNetwork()
            }
            // Returns the field, which resetTokens emptied at the start of the call.
            return msisdnItem
        } else
            addLog("security_module", "cellular connection required")
        return msisdnItem
    }

    /**
     * Fast MSISDN lookup with a stored AKA token. msisdnByEapAka passes cachedId as msisdn and the
     * NAI as imsi, and they are sent as eid and iccid respectively.
     */
    suspend fun getMsisdnByFastAka(authKey: String, msisdn: String, imsi: String, remoteDataSource: RemoteDataSource) {
        // Request ids are fixed at 1 and 2, since this flow sends only one message pair.
        val threegppAuth = ThreegppAuth(authMessage = "3gppAuthentication", resId = 1, iccid = imsi, akaToken = authKey, eid = msisdn)
        val msisdnResponse = MSISDNMessageObject(
                msg = "getMSISDN",
                reqId = 2,
                eid = msisdn)
        addLog("security_module", "fastaka step1 request: 3gppAuthentication, getMSISDN")
        val appTokenMessageResult = remoteDataSource.fetchDevicesForMsisdn(threegppAuth, msisdnResponse)
        addLog("security_module", "fastaka step1 response: status: ${appTokenMessageResult.status}, responseCode: ${appTokenMessageResult.responseCode}")
        when (appTokenMessageResult.status) {
            Status.SUCCESS -> {
                // Element 0 is the status message and element 1 the MSISDN payload; the number is
                // taken only on code 1000.
                val appTokenMessage = JsonUtil.fromJson((appTokenMessageResult.data as JsonArray)[0].asJsonObject, AppTokenMessage::class.java)
                val msisdnMessage = JsonUtil.fromJson((appTokenMessageResult.data)[1].asJsonObject, MSISDNResponse::class.java)

                // 1000 carries the MSISDN; the failure codes are stored on the item, 1003 and 1006 are only logged
                when(appTokenMessage.responseCode) {
                    1000 ->
                        msisdnItem = MSISDNItem(appTokenMessage.responseCode, msisdnMessage.msisdn)
                    1020,
                    1010,
                    1011,
                    1004,
                    1005,
                    1007 -> {
                        addLog("security_module", "get msisdn failed: ${appTokenMessage.responseCode}")
                        // Sets the code on the empty item that resetTokens left.
                        msisdnItem!!.responseCode = appTokenMessage.responseCode
                    }
                    // Unlike performFastAkaAuthentication, a 1003 here does not fall back to the
                    // full exchange, so msisdnItem keeps its earlier state, which after
                    // resetTokens is empty. Any code not listed, 1111 included, returns the same
                    // way.
                    1003 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    1006 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    else -> return
                }
            }
            // A transport-level failure records the ApiResult's code, so the caller can tell it
            // apart from an empty item by a non-default responseCode.
            Status.ERROR -> {
                addLog("security_module", "get msisdn by ip")
                // Sets the code on the empty item that resetTokens left.
                msisdnItem!!.responseCode = appTokenMessageResult.responseCode
            }
            else -> return
        }
    }

    /**
     * Full AKA for the number alone: step 1 asks for a challenge with the NAI and device id, the
     * SIM answers it, and step 2 sends the computed response together with the MSISDN request. It
     * never provisions a service.
     */
    private suspend fun getMsisdnByFullAka(
            imsiNumber: String,
            iccId: String,
            dataSource: RemoteDataSource,
            isDeviceId: Boolean,
            subscriptionId: Int?
        ){
        // Step 1 uses id 1, and the step 2 pair uses 2 and 3.
        var counter = 1
        val threegppAuthAkaImsi = ThreegppAuthAkaImsi(0, "3gppAuthentication", 0, counter++, imsiNumber, iccId)
        addLog("security_module", "step1 request: threegppAuthIMSI: body: $threegppAuthAkaImsi")
        val resultAKA = dataSource.fetchImsiDevices(threegppAuthAkaImsi)
        addLog("security_module", "step1 response: resultAkaChallenge: $resultAKA")
        when (resultAKA.status) {
            ApiResult.Status.SUCCESS -> {
                val jsonArray = resultAKA.data as JsonArray
                val result1 = JsonUtil.fromJson(jsonArray[0].asJsonObject, ThreegppAuthAkaChallenge::class.java)
                when (result1.responseCode) {
                    // 1003 on the first response means a challenge was issued; it is read from the
                    // akaChallenge field and passed on Base64-encoded.
                    1003 -> {
                        val base64Encoded = result1.akaChallenge
                        // The SIM answers the challenge for the given subscription. A null or
                        // empty answer stops the flow with 1003 recorded on msisdnItem.
                        val akaChallengeRsp = utility.authenticateAkaChallenge(application.applicationContext, base64Encoded, subscriptionId)
                        if (akaChallengeRsp.isNullOrEmpty()) {
                            msisdnItem.responseCode = result1.responseCode
                            addLog("security_module", "get msisdn by ip")
                            return
                        }
                        // Build the challenge response from the SIM's answer: RES followed by its MAC
                        val authenticationRspBytes = utility.base64Decode(akaChallengeRsp)

                        // Each piece is cut from the decoded SIM answer by the utility. The names
                        // of the three arrays follow the extract methods as they are, and the
                        // order of the arguments to sha1Digest and computeMac below matters.
                        val resBytes = utility.stripHeader(authenticationRspBytes)
                        addLog(message = "resBytes: ${utility.bytesToHex(resBytes)}")

                        val ikBytes = utility.extractCkIk(authenticationRspBytes)

                        val ckBytes = utility.extractAutnValue(authenticationRspBytes)

                        // The identity hashed here is the NAI the caller built, not the raw IMSI,
                        // so it must match the identity sent in step 1 byte for byte in UTF-8.
                        val bytes = imsiNumber.toByteArray(charset = Charset.forName("UTF-8"))
                        val mkBytes = utility.sha1Digest(bytes, ikBytes, ckBytes)

                        // The digest becomes the key for computeMac, which takes the RES bytes,
                        // sixteen zero bytes and the algorithm byte set just above.
                        val k_autBytes = utility.generateFipsKey(mkBytes)

                        val zeroBytes = ByteArray(16) // sixteen zeroes
                        val algorithm = 2.toByte()

                        val macBytes = utility.computeMac(k_autBytes, resBytes, zeroBytes, algorithm)
                        addLog(message = "macBytes: ${utility.bytesToHex(macBytes)}")

                        val calculatedAkaChallengeRspBytes = utility.concatBytes(resBytes, macBytes)
                        addLog(message = "calculatedAkaChallengeRspBytes: ${utility.bytesToHex(calculatedAkaChallengeRspBytes)}")

                        val base64EncodedCalculatedAkaChallengeRsp = utility.encodeBase64(calculatedAkaChallengeRspBytes)
                        addLog(message = "base64EncodedCalculatedAkaChallengeRsp: $base64EncodedCalculatedAkaChallengeRsp")

                        // Step 2 carries the Base64 response, the NAI and the device id under id
                        // 2, and the MSISDN request follows under id 3.
                        val threegppAuthAkaChallengeResponse = ThreegppAuthAkaChallengeResponse(
                            0,
                            "3gppAuthentication", base64EncodedCalculatedAkaChallengeRsp, 0, counter++, imsiNumber, iccId)
                        val msisdnMessageObject = MSISDNMessageObject("getMSISDN", counter++, iccId)

                        addLog("security_module", "step2 request: threegppAuthAkaChallengeResponse,msisdnMessageObject : body: $threegppAuthAkaChallengeResponse, $msisdnMessageObject")
                        val authTokenResult = dataSource.fetchChallengeResponseDevices(threegppAuthAkaChallengeResponse, msisdnMessageObject)
                        addLog("security_module", "step2 response: authTokenResult,msisdnResponse: $authTokenResult")
                        when (authTokenResult.status) {
                            ApiResult.Status.SUCCESS -> {
                                val data = authTokenResult.data as JsonArray
                                val result1 = JsonUtil.fromJson(data[0].asJsonObject, ThreegppAuthToken::class.java)
                                val result2 = JsonUtil.fromJson(data[1].asJsonObject, MSISDNResponse::class.java)
                                when (result1.responseCode) {
                                    // On success the returned AKA token is kept in deviceId or
                                    // deviceKey, chosen by isDeviceId, so the next msisdnByEapAka
                                    // with the same flag takes the fast path.
                                    1000 -> {
                                        if (isDeviceId)
                                            deviceId = result1.akaToken
                                        else
                                            deviceKey = result1.akaToken
                                        msisdnItem = MSISDNItem(result1.responseCode, result2.msisdn)
                                    }
                                    // 1003 and 1006 after the challenge response are only logged,
                                    // so msisdnItem keeps whatever it held, the empty item from
                                    // resetTokens.
                                    1003 -> {
                                        addLog("security_module", "get msisdn by ip")
                                    }
                                    // The failure codes here replace msisdnItem with a new item
                                    // that carries only the code, unlike step 1's failures, which
                                    // set the code on the existing item.
                                    1004 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                    1005 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                    1006 -> {
                                        addLog("security_module", "get msisdn by ip")
                                    }
                                    1007 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }

                                    1010 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }

                                    1020 -> {
                                        addLog(
                                            "security_module",
                                            "get msisdn failed: ${result1.responseCode}"
                                        )
                                        msisdnItem =
                                            MSISDNItem(result1.responseCode)
                                    }

                                    1011 -> {
                                        addLog(
                                            "security_module",
                                            "get msisdn failed: ${result1.responseCode}"
                                        )
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                }

                            }
                            // A transport failure at step 2 writes the ApiResult's code onto the
                            // existing item; LOADING leaves it untouched.
                            ApiResult.Status.ERROR -> {
                                msisdnItem.responseCode = authTokenResult.responseCode
                            }
                            ApiResult.Status.LOADING -> {}
                        }
                    }
                    // Failure codes on the challenge request write the code onto the existing
                    // item; 1006 is only logged.
                    1004 -> {
                            msisdnItem.responseCode = result1.responseCode
                        }
                    1005 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1006 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    1007 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1010 ->{
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1011->{
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1020 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                }
            }

            ApiResult.Status.ERROR -> {
                // Like the other branches that only set responseCode, this sets it on the item
                // already held.
                msisdnItem.responseCode = resultAKA.responseCode
                addLog("security_module", "get msisdn by ip")
            }
            ApiResult.Status.LOADING -> {}
        }
    }

    private suspend fun msisdnByEapAka(useEncoding: Boolean, subscriptionId: Int?): MSISDNItem {

        // Same gate as doAuthByEapAka, but checked as two separate ifs, each with its own message;
        // below API 24 it always throws the "get msisdn by ip" error.
        if(isBelowAndroid9() && !hasPhoneStatePermission()) {
            var errorMessage = "need read phone state permission"
            addLog("security_module", errorMessage)
            throw IOException(errorMessage)
        }

        if((!isBelowAndroid9() && !hasCarrierPrivileges(subscriptionId)) || Build.VERSION.SDK_INT < 24) {
            var errorMessage = "please get msisdn by ip caused by android 6 below or no carrier privileges"
            addLog("security_module", "please get msisdn by ip")
            throw IOException(errorMessage)
        }

        // The flag is used both for the HTTP stack and for getImei, and below it picks deviceId
        // over deviceKey.
        val remoteDataSource = buildRemoteDataSource(useEncoding)

        val imsi = utility.getImsi(mApplication.applicationContext, subscriptionId)
        val imeiOriginalString = utility.getImei(mApplication.applicationContext, useEncoding)
        val imeiFormatString = utility.imeiToUrn(imeiOriginalString)
        val mccmnc = utility.getMccMnc(mApplication.applicationContext)
        addLog("security_module", "properties:" + "[imsi:$imsi, imei:$imeiOriginalString, imeiFormat:$imeiFormatString, mccmnc: $mccmnc]")

        // checking if imsi, imei exists
        if(imsi.isBlank() || imeiFormatString.isBlank()) {
            addLog("security_module", "imsi, or imei is null")
            // Returns whatever msisdnItem already holds, the empty one resetTokens left, rather
            // than a fresh result.
            return msisdnItem
        }

        // checking if mcc, mnc exist
        if(mccmnc.isEmpty()) {
            addLog("security_module", "mnc, or mcc not available")
            return msisdnItem
        }

        val imsiDomain = utility.concatMccMnc(mccmnc)
        val imsiEap = utility.buildNai(imsi, imsiDomain)
        // Overwritten on each run that passes the checks, just as in doAuthByEapAka, so the IP
        // flows later reuse this IMEI-based id.
        cachedId = utility.encodeStringBase64(imeiFormatString)
        val deviceIdentifier = if(useEncoding) deviceId else deviceKey

        addLog("security_module", "properties:[imsiDomain:$imsiDomain, imsieap:$imsiEap, imeibase64:$imeiFormatString ]")

        // Getting msisdn: full AKA without a stored device identifier, fast AKA with one
        if (deviceIdentifier.isBlank()) {
            // Arguments differ by path: the full exchange gets the NAI, the device id and the flag
            // for storing the token, while the fast one gets the stored token, the device id and
            // the NAI in that order.
            getMsisdnByFullAka(imsiEap, cachedId, remoteDataSource, useEncoding, subscriptionId)
        } else {
            getMsisdnByFastAka(deviceIdentifier, cachedId, imsiEap, remoteDataSource)
        }
        // Both paths write into the field, so the caller gets the item they left, or the empty one
        // when a branch only logged.
        return msisdnItem
    }


    /**
     * The ipaddress parameter receives cachedId from doMsisdnByIp, so it carries the Base64 device
     * id, not an address. Request ids are fixed at 1 and 2.
     */
    private suspend fun msisdnByIp(ipaddress: String, remoteDataSource: RemoteDataSource) {
        val threegppAuthIP = ThreegppAuthIP(
            0, "3gppAuthentication", 0, 1, ipaddress
        )
        val msisdnMessageObject = MSISDNMessageObject(
            "getMSISDN", 2, ipaddress
        )

        addLog("security_module", "IPAuth step1 request: threegppAuthIP, MSISDNMessageObject : $threegppAuthIP, $msisdnMessageObject")
        val resource = remoteDataSource.fetchIpDevices(threegppAuthIP, msisdnMessageObject)
        when(resource.status) {
            Status.SUCCESS -> {
                val lst = resource.data!!
                val appTokenMessage = JsonUtil.fromJson<AppTokenMessage>(
                    lst[0].asJsonObject,
                    AppTokenMessage::class.java
                )
                val msisdnResponse = JsonUtil.fromJson<MSISDNResponse>(
                    lst[1].asJsonObject,
                    MSISDNResponse::class.java
                )
                val code = appTokenMessage.responseCode
                // 1000 stores the number and the listed failure codes replace the item with one
                // that holds only the code; any other code leaves msisdnItem as it was.
                when(code) {
                    1000 -> {
                        msisdnItem = MSISDNItem(code, msisdnResponse.msisdn)
                    }
                    1007, 1020,
                    1111, 1004,
                    1005, 1010,
                    1011 -> {
                        addLog("security_module", "get msisdn failed at msisdn request")
                        msisdnItem = MSISDNItem(code)
                    }
                }
            }

            // The message from the ApiResult goes only to the no-op log, and the item keeps its
            // msisdn with just the code overwritten.
            Status.ERROR -> {
                val errorMessage = "get msisdn failed : ${resource.message}"
                addLog("security_module", errorMessage)
                // The response code is recorded on the item already held.
                msisdnItem?.responseCode = resource.responseCode
            }
            Status.LOADING -> {}
        }
    }

    /**
     * Fast AKA flow: requests the MSISDN, then the service provisioning, then the service
     * instance token, and records the outcome in [sitToken].
     */
    private suspend fun performFastAkaAuthentication(imsi: String, ki: String, opc: String, device: EsimDevice?, source: RemoteDataSource, retried: Boolean, attempt: Int?) {
        addLog("security_module","performFastAkaAuthentication")
        // Get AppToken
        var id = 1
        // Positional arguments: opc is the stored AKA token, imsi the NAI and ki the device id.
        // Ids run 1 and 2 here, then 3 and 4, then 5 and 6 in the later steps.
        val threegppToken = ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
        val msisdnMessage = MSISDNMessageObject("getMSISDN", id++, ki)
        addLog("security_module","fastaka step1 request: threegppAuth,msisdnResponse")
        val appTokenMessageResult =
            source.fetchDevicesForMsisdn(threegppToken, msisdnMessage)
        addLog("security_module","fastaka step1 response: appTokenMessageResult,msisdnResponse: $appTokenMessageResult")
        when (appTokenMessageResult.status) {
            // A transport failure ends the flow with the ApiResult's code on the held sitToken,
            // leaving msisdnItem empty.
            ApiResult.Status.ERROR -> {
                // Only the responseCode of the sitToken already held is overwritten, so the other
                // fields it holds are kept.
                sitToken!!.responseCode = appTokenMessageResult.responseCode
                addLog("security_module","do ip auth")
                return
            }
            ApiResult.Status.SUCCESS -> {
                // Check Response Code
                val appToken = JsonUtil.fromJson(appTokenMessageResult.data!![0].asJsonObject, AppTokenMessage::class.java)
                val msisdnResponse = JsonUtil.fromJson(appTokenMessageResult.data!![1].asJsonObject, MSISDNResponse::class.java)
                when (appToken.responseCode) {
                    // 1003 means the server wants a fresh challenge, so the full exchange is run
                    // with this response passed in. The full exchange then reads element 0 of this
                    // same array as its challenge instead of sending its own first request.
                    1003 -> {
                        addLog("security_module","1003 received perform full aka")
                        performFullAkaAuthentication(imsi, ki, device, source, retried, attempt, appTokenMessageResult)
                        return
                    }
                    1006 -> {
                        addLog("security_module","do ip auth")
                        sitToken!!.responseCode = appToken.responseCode
                        return
                    }
                    // The failure codes build a new token with only the code, while 1006 keeps the
                    // held token and only sets its code; after resetTokens both give the same
                    // result.
                    1010, 1011, 1004, 1005, 1007, 1020 -> {
                        addLog("security_module","FullAkaAuth failed at Msisdn response: ${appToken.responseCode}")
                        sitToken = SITToken(
                            responseCode = appToken.responseCode
                        )
                        return
                    }
                    // The number is stored before provisioning, so a later failure still leaves
                    // msisdnItem filled.
                    1000 -> {
                        // Store MSISDN Response
                        msisdnItem = MSISDNItem(responseCode = appToken.responseCode, msisdn = msisdnResponse.msisdn)
                    }
                    else -> {
                        // Codes not listed, such as 1111, end the flow with sitToken and
                        // msisdnItem left as they are.
                        return
                    }
                }

                // Get Service Instance
                val threegppTokenServiceInstance = ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
                // The service id comes from the step 1 payload. The same serviceName and device
                // are sent again in step 3 through a second ServiceItem.
                val serviceItem = ServiceItem(serviceName, msisdnResponse.serviceId, device)
                val manageServiceMessageService =
                    ManageServiceProvision("manageService", id++, serviceItem, 0, ki)
                addLog("security_module","fastaka step2 request: threegppAuth,manageServiceProvision")

                val appTokenMessageResult1 =
                    source.fetchProvisionDevices(threegppTokenServiceInstance, manageServiceMessageService)
                addLog("security_module","fastaka step2 response: appTokenMessage1Result,serviceInstanceMessage: $appTokenMessageResult1")

                when (appTokenMessageResult1.status) {
                    ApiResult.Status.SUCCESS -> {
                        // Check Response Code
                        val appToken1 = JsonUtil.fromJson(appTokenMessageResult1.data!![0].asJsonObject, AppTokenMessage::class.java)
                        val serviceInstanceMessage = JsonUtil.fromJson(appTokenMessageResult1.data!![1].asJsonObject, ServiceInstanceMessage::class.java)
                        when (appToken1.responseCode) {
                            // At provisioning, 1003 does not fall back to the full exchange as it
                            // does at step 1; it only records the code.
                            1003, 1006 -> {
                                addLog("security_module","do ip auth")
                                sitToken!!.responseCode = appToken1.responseCode
                                return
                            }
                            1010, 1011, 1004, 1005, 1007, 1020 -> {
                                addLog("security_module","FullAkaAuth failed at serviceInstance: ${appToken1.responseCode}")
                                sitToken = SITToken(
                                    responseCode = appToken1.responseCode
                                )
                                return
                            }
                            1000 -> {
                                // Get Service Instance Token
                                val threegppTokenInstanceToken =
                                    ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
                                val serviceItemToken =
                                    ServiceItem(serviceName, msisdnResponse.serviceId, device)
                                // The ticket from the step 2 payload is what ties the step 3
                                // request to the provisioned service.
                                val serviceInstanceToken = ServiceInstance(serviceName, serviceInstanceMessage.serviceInstance.ticket)
                                val manageInstanceServiceMessage =
                                    ManageServiceServiceInstance(
                                        "manageService",
                                        id++,
                                        serviceItemToken,
                                        serviceInstanceToken,
                                        5,
                                        ki
                                    )
                                addLog("security_module","fastaka step3 request: threegppAuth,manageServiceServiceInstance")
                                val appTokenMessageResult2 =
                                    source.fetchServiceInstanceDevices(
                                        threegppTokenInstanceToken,
                                        manageInstanceServiceMessage
                                    )
                                addLog("security_module","fastaka step3 response appTokenMessage2Result,serviceInstanceToken: $appTokenMessageResult2")
                                when (appTokenMessageResult2.status) {
                                    ApiResult.Status.SUCCESS -> {
                                        // Check Response Code
                                        val appToken2 =
                                            JsonUtil.fromJson(appTokenMessageResult2.data!![0].asJsonObject, AppTokenMessage::class.java)
                                        val serviceInstanceToken2 =
                                            JsonUtil.fromJson(appTokenMessageResult2.data!![1].asJsonObject, ServiceInstanceToken::class.java)
                                        when (appToken2.responseCode) {
                                            1003, 1006 -> {
                                                addLog("security_module","do ip auth")
                                                sitToken!!.responseCode = appToken2.responseCode
                                                return
                                            }
                                            1010, 1011, 1004, 1005, 1007, 1020 -> {
                                                addLog("security_module","FullAkaAuth failed at serviceInstantToken: ${appToken2.responseCode}")
                                                sitToken = SITToken(
                                                    responseCode = appToken2.responseCode
                                                )
                                                return
                                            }
                                            // Only this path gives a complete token, pairing the
                                            // stored MSISDN with the instance token and expiry
                                            // date from step 3.
                                            1000 -> {
                                                val instanceToken = serviceInstanceToken2.instanceToken
                                                sitToken = SITToken(
                                                    responseCode = appToken2.responseCode,
                                                    msisdn = msisdnItem!!.msisdn,
                                                    serviceInstanceToken = instanceToken.serviceInstanceToken,
                                                    expirationDate = instanceToken.expirationDate
                                                )
                                                return
                                            }
                                            else -> {
                                                return
                                            }
                                        }
                                    }
                                    ApiResult.Status.ERROR -> {
                                        addLog("security_module","do ip auth")
                                        sitToken!!.responseCode = appTokenMessageResult2.responseCode
                                        return
                                    }
                                    else -> {
                                        return
                                    }
                                }
                            }
                            else -> {
                                return
                            }
                        }
                    }
                    ApiResult.Status.ERROR -> {
                        addLog("security_module","do ip auth")
                        sitToken!!.responseCode = appTokenMessageResult1.responseCode
                        return
                    }
                    else -> {
                        return
                    }
                }
            }
            else -> {
                return
            }
        }
    }

    // Runs the AKA challenge, the auth token/MSISDN request, the service provisioning and the
    // service instance token request in turn and stores the outcome in sitToken.
    @VisibleForTesting
    internal suspend fun performFullAkaAuthentication(
        imsi: String,
        eid: String,
        device: EsimDevice?,
        source: RemoteDataSource,
        useDeviceId: Boolean,
        subscriptionId: Int?,
        resultAkaChallenge: ApiResult<JsonArray>?,
    ) {
        // Ids run from 1: the IMSI request takes 1, the challenge response and MSISDN request 2
        // and 3, provisioning 4 and 5, and the instance token request 6 and 7.
        addLog("security_module", "performFullAkaAuthentication")
        var msgId = 1
        // Built even when resultAkaChallenge is given, so id 1 is used up and the later ids stay
        // the same whether or not step 1 is sent.
        val threegppAuthIMSI = ThreegppAuthAkaImsi(
            resId = msgId++,
            iccid = imsi,
            eid = eid
        )
        addLog(
            "security_module",
            "step1 request: threegppAuthIMSI: body: $threegppAuthIMSI"
        )
        // A response handed in by performFastAkaAuthentication takes the place of the step 1
        // fetch.
        val result = resultAkaChallenge ?: source.fetchImsiDevices(threegppAuthIMSI)
        addLog("security_module", "step1 response: resultAkaChallenge: $result")
        when (result.status) {
            ApiResult.Status.SUCCESS -> {
                // Only element 0 is read from the step 1 array; its responseCode decides the
                // branch and its akaChallenge feeds the SIM.
                val data = result.data!![0].asJsonObject
                val threegppAkaChallenge = JsonUtil.fromJson(data,
                        ThreegppAuthAkaChallenge::class.java)
                when (threegppAkaChallenge.responseCode) {
                    1003 -> {
                        val akaChallengeRsp = utility.authenticateAkaChallenge(
                            mApplication.applicationContext,
                            threegppAkaChallenge.akaChallenge, subscriptionId)
                        addLog("security_module",
                                "akaChallengersp from Icc: length ${akaChallengeRsp?.length ?: 0}")
                        // A null or empty SIM answer skips to the else branch at the end, which
                        // records 1003 on the held sitToken.
                        if (akaChallengeRsp != null && akaChallengeRsp.isNotEmpty()) {
                            val authenticationRspBytes = utility.base64Decode(akaChallengeRsp)
                            addLog(
                                message = "authenticationRspBytes: ${authenticationRspBytes.size} bytes"
                            )
                            val resBytes = utility.stripHeader(authenticationRspBytes)
                            addLog(
                                message = "resBytes: ${utility.bytesToHex(resBytes)}"
                            )
                            val ikBytes = utility.extractCkIk(authenticationRspBytes)
                            addLog(
                                message = "ikBytes: ${ikBytes.size} bytes"
                            )
                            val ckBytes = utility.extractAutnValue(authenticationRspBytes)
                            addLog(
                                message = "ckBytes: ${ckBytes.size} bytes"
                            )
                            val mkBytes = utility.sha1Digest(imsi.toByteArray(charset("UTF-8")), ikBytes, ckBytes)
                            addLog(
                                message = "mkBytes: ${mkBytes.size} bytes"
                            )
                            val k_autBytes = utility.generateFipsKey(mkBytes)
                            addLog(
                                message = "k_autBytes: ${k_autBytes.size} bytes"
                            )
                            // The same derivation as in getMsisdnByFullAka: the digest of the
                            // identity's UTF-8 bytes with the two key arrays gives the key, and
                            // the MAC covers the RES bytes with sixteen zero bytes and algorithm
                            // byte 2.
                            val macBytes = utility.computeMac(k_autBytes, resBytes, ByteArray(16), 0x02)
                            addLog(
                                message = "macBytes: ${utility.bytesToHex(macBytes)}"
                            )
                            val calculatedAkaChallengeRspBytes: ByteArray =
                                utility.concatBytes(resBytes, macBytes)
                            addLog(
                                message = "calculatedAkaChallengeRspBytes: ${utility.bytesToHex(calculatedAkaChallengeRspBytes)}"
                            )
                            val base64EncodedCalculatedAkaChallengeRsp =
                                utility.encodeBase64(calculatedAkaChallengeRspBytes)
                            addLog(
                                message = "base64EncodedCalculatedAkaChallengeRsp: $base64EncodedCalculatedAkaChallengeRsp"
                            )
                            //AkaAuthentication
                            val threegppAuthenticationResponse =
                                ThreegppAuthAkaChallengeResponse(
                                    resId = msgId++,
                                    akaChallengeRsp = base64EncodedCalculatedAkaChallengeRsp,
                                    iccid = imsi,
                                    eid = eid
                                )
                            // The challenge response and the MSISDN request go in one call, so the
                            // number comes back together with the AKA token.
                            val msisdnMessageObject = MSISDNMessageObject(eid = eid,
                                    reqId = msgId++)
                            addLog(
                                "security_module",
                                "step2 request: threegppAuthAkaChallengeResponse,msisdnMessageObject : " +
                                        "body: $threegppAuthenticationResponse, $msisdnMessageObject"
                            )
                            val authTokenResult =
                                source.fetchChallengeResponseDevices(
                                    threegppAuthenticationResponse,
                                    msisdnMessageObject
                                )
                            addLog(
                                "security_module",
                                "step2 response: authTokenResult,msisdnResponse: " +
                                        "$authTokenResult"
                            )

                            when (authTokenResult.status) {
                                ApiResult.Status.SUCCESS -> {
                                    val list = authTokenResult.data!! as JsonArray
                                    val authTokenResponse = list[0].asJsonObject
                                    val threegppAuthenticationToken = JsonUtil.fromJson(authTokenResponse,
                                            ThreegppAuthToken::class.java)
                                    val msisdnResponse = list[1].asJsonObject
                                    val msisdn = JsonUtil.fromJson(msisdnResponse,
                                            MSISDNResponse::class.java)
                                    when (threegppAuthenticationToken.responseCode) {
                                        // The AKA token is stored before steps 3 and 4, so even if
                                        // they fail, the next doAuthByEapAka with the same flag
                                        // goes the fast way.
                                        1000 -> {
                                            if (useDeviceId) {
                                                deviceId = threegppAuthenticationToken.akaToken
                                            } else {
                                                deviceKey =
                                                    threegppAuthenticationToken.akaToken
                                            }
                                            msisdnItem = MSISDNItem(
                                                threegppAuthenticationToken.responseCode,
                                                msisdn.msisdn
                                            )
                                            // Steps 3 and 4 authenticate with the AKA token just
                                            // returned, not with any previously stored one.
                                            val threegppAuthenticationServiceProvision =
                                                ThreegppAuth(
                                                    resId = msgId++,
                                                    akaToken = threegppAuthenticationToken.akaToken,
                                                    iccid = imsi,
                                                    eid = eid
                                                )
                                            val manageServiceProvision = ManageServiceProvision(
                                                messageObjectId = msgId++,
                                                serviceItem = ServiceItem(
                                                    serviceName = serviceName,
                                                    serviceId = msisdn.serviceId,
                                                    device = device
                                                ),
                                                eid = eid
                                            )
                                            addLog(
                                                "security_module",
                                                "step3 request: threegppAuth,manageServiceProvision : body: " +
                                                        "$threegppAuthenticationServiceProvision, $manageServiceProvision"
                                            )
                                            val appTokenResult = source.fetchProvisionDevices(
                                                threegppAuthenticationServiceProvision,
                                                manageServiceProvision
                                            )
                                            addLog(
                                                "security_module",
                                                "step3 response: appTokenResult,serviceInstanceMessage: " +
                                                        "$appTokenResult"
                                            )
                                            // Provisioning outcome: 1000 leads to step 4. The
                                            // failure codes replace sitToken with one holding only
                                            // the code. 1003 and 1006 set the code on the held
                                            // token. ERROR records the ApiResult code.
                                            when (appTokenResult.status) {
                                                ApiResult.Status.SUCCESS -> {
                                                    val lst = appTokenResult.data!! as JsonArray
                                                    val appTokenResponse = lst[0].asJsonObject
                                                    val appTokenMessage = JsonUtil.fromJson(appTokenResponse,
                                                            AppTokenMessage::class.java)
                                                    val serviceInstanceMessageResponse = lst[1].asJsonObject
                                                    val serviceInstanceMessage = JsonUtil.fromJson(
                                                        serviceInstanceMessageResponse,
                                                        ServiceInstanceMessage::class.java
                                                    )
                                                    when (appTokenMessage.responseCode) {
                                                        1000 -> {
                                                            // Step 4 reuses the service id from step 2 and adds
                                                            // the ticket from the provisioning payload.
                                                            val threegppAuthenticationServiceInstantToken =
                                                                ThreegppAuth(
                                                                    resId = msgId++,
                                                                    akaToken = threegppAuthenticationToken.akaToken,
                                                                    iccid = imsi,
                                                                    eid = eid
                                                                )
                                                            val manageServiceServiceInstance =
                                                                ManageServiceServiceInstance(
                                                                    messageObjectId = msgId++,
                                                                    serviceItem = ServiceItem(
                                                                        serviceName = serviceName,
                                                                        serviceId = msisdn.serviceId,
                                                                        device = device
                                                                    ),
                                                                    serviceInstance = ServiceInstance(
                                                                        serviceName = serviceName,
                                                                        ticket = serviceInstanceMessage.serviceInstance.ticket
                                                                    ),
                                                                    eid = eid
                                                                )
                                                            addLog(
                                                                "security_module",
                                                                "step4 request: threegppAuth,manageServiceServiceInstance : body: " +
                                                                        "$threegppAuthenticationServiceInstantToken, " +
                                                                        "$manageServiceServiceInstance"
                                                            )
                                                            val appTokenMessageResult =
                                                                source.fetchServiceInstanceDevices(
                                                                    threegppAuthenticationServiceInstantToken,
                                                                    manageServiceServiceInstance
                                                                )
                                                            addLog(
                                                                "security_module",
                                                                "step4 response: appTokenMessageResult,serviceInstanceToken: " +
                                                                        "$appTokenMessageResult"
                                                            )
                                                            when (appTokenMessageResult.status) {
                                                                ApiResult.Status.SUCCESS -> {
                                                                    val lstjson = appTokenMessageResult.data!! as JsonArray
                                                                    val appTokenMessageResponse = lstjson[0].asJsonObject
                                                                    val authError = JsonUtil.fromJson(
                                                                        appTokenMessageResponse,
                                                                        AppTokenMessage::class.java
                                                                    )
                                                                    val serviceInstantTokenResponse = lstjson[1].asJsonObject
                                                                    val serviceInstantToken =
                                                                        JsonUtil.fromJson(
                                                                            serviceInstantTokenResponse,
                                                                            ServiceInstanceToken::class.java
                                                                        )
                                                                    // 1000 builds the final token from the stored MSISDN
                                                                    // and the step 4 payload.
                                                                    when (authError.responseCode) {
                                                                        1000 -> {
                                                                            sitToken = SITToken(
                                                                                responseCode = authError.responseCode,
                                                                                msisdn = msisdnItem!!.msisdn,
                                                                                serviceInstanceToken = serviceInstantToken.instanceToken.serviceInstanceToken,
                                                                                expirationDate = serviceInstantToken.instanceToken.expirationDate
                                                                            )
                                                                        }
                                                                        // At step 4, 1003 and 1006 replace the token with
                                                                        // one holding only the code, unlike step 3, where
                                                                        // they only overwrite the code.
                                                                        1003, 1006 -> {
                                                                            addLog(
                                                                                "security_module",
                                                                                "do ip auth"
                                                                            )
                                                                            sitToken = SITToken(responseCode = authError.responseCode)
                                                                        }
                                                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                                                            addLog("security_module",
                                                                                    "FullAkaAuth failed at serviceInstantToken: ${authError.responseCode}")
                                                                            sitToken = SITToken(responseCode = authError.responseCode)
                                                                        }
                                                                    }
                                                                }
                                                                ApiResult.Status.LOADING -> {

                                                                }
                                                                ApiResult.Status.ERROR -> {
                                                                    addLog(
                                                                        "security_module",
                                                                        "${appTokenMessageResult.message} do ip auth"
                                                                    )
                                                                    // ERROR at step 4 keeps the earlier sitToken and
                                                                    // only overwrites its responseCode with the
                                                                    // HTTP-level code from the result.
                                                                    sitToken!!.responseCode =
                                                                        appTokenMessageResult.responseCode
                                                                }
                                                            }
                                                        }
                                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                                            addLog("security_module",
                                                                    "FullAkaAuth failed at serviceInstant: ${appTokenMessage.responseCode}")
                                                            sitToken = SITToken(responseCode = appTokenMessage.responseCode)
                                                        }
                                                        1003, 1006 -> {
                                                            addLog(
                                                                "security_module",
                                                                "do Ip auth"
                                                            )
                                                            // At step 3, codes 1003 and 1006 only update the
                                                            // existing sitToken.
                                                            sitToken!!.responseCode =
                                                                appTokenMessage.responseCode
                                                        }
                                                    }
                                                }
                                                ApiResult.Status.ERROR -> {
                                                    addLog(
                                                        "security_module",
                                                        "do Ip auth"
                                                    )
                                                    sitToken!!.responseCode =
                                                        appTokenResult.responseCode
                                                }
                                                ApiResult.Status.LOADING -> {
                                                }
                                            }
                                        }
                                        1003 -> {
                                            // On 1003 a flow whose step 1 result was passed in
                                            // restarts once from step 1 with a fresh fetch, in a
                                            // new call where msgId starts again at 1. Otherwise
                                            // only the code on the existing sitToken is rewritten.
                                            if (resultAkaChallenge != null) {
                                                performFullAkaAuthentication(
                                                    imsi,
                                                    eid,
                                                    device,
                                                    source,
                                                    useDeviceId,
                                                    subscriptionId, null
                                                )
                                            } else {
                                                addLog(
                                                    "security_module",
                                                    "do Ip auth"
                                                )
                                                sitToken!!.responseCode = threegppAuthenticationToken.responseCode
                                            }
                                        }
                                        // At step 2, 1006 only rewrites the code on the existing
                                        // sitToken and does not retry. Only 1003 on a handed-in
                                        // step 1 result restarts the flow.
                                        1006 -> {
                                            addLog(
                                                "security_module",
                                                "do Ip auth"
                                            )
                                            sitToken!!.responseCode = threegppAuthenticationToken.responseCode
                                        }
                                        // The new token takes its code from the authentication
                                        // token of step 2.
                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                            addLog("security_module",
                                                    "fullAkaAuth failed at Msisdn response: ${msisdn.responseCode}")
                                            sitToken = SITToken(responseCode = threegppAuthenticationToken.responseCode)
                                        }
                                    }
                                }
                                // A transport failure at step 2 keeps the AKA token unset, so the
                                // next run repeats the full exchange.
                                ApiResult.Status.ERROR -> {
                                    addLog(
                                        "security_module",
                                        "do ip auth"
                                    )
                                    sitToken!!.responseCode = authTokenResult.responseCode
                                }
                                else -> {
                                }
                            }
                        } else {
                            sitToken!!.responseCode = threegppAkaChallenge.responseCode
                            addLog(
                                "security_module",
                                "do Ip auth since akaChallengeRsp is null"
                            )
                        }
                    }
                    // Failure codes on the challenge request give a token holding only the code;
                    // 1006 at this step only overwrites the code.
                    1004, 1005, 1007, 1010, 1011, 1020 -> {
                        addLog("security_module",
                                "fullAkaAuth failed at 3gppAkaChallenge: ${threegppAkaChallenge.responseCode}")
                        sitToken = SITToken(responseCode = threegppAkaChallenge.responseCode)
                    }
                    1006 -> {
                        addLog(
                            "security_module",
                            "do ip auth"
                        )
                        sitToken!!.responseCode = threegppAkaChallenge.responseCode
                    }
                }
            }
            ApiResult.Status.ERROR -> {
                addLog("security_module", "do ip auth")
                // Like the other ERROR branches, this changes only the responseCode of the existing
                // sitToken.
                sitToken!!.responseCode = result.responseCode
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Used as the log tag by doAuthByEapAka and doAuthByIp; the other methods pass the same
         * text as a literal.
         */
        private const val MODULE = "security_module"

        /**
         * Read by invoke; it is a public var, and invoke does not assign it.
         */
        @Deprecated("Use newInstance function")
        var instance: SecurityInterface? = null

        @ExperimentalCoroutinesApi
        @Deprecated("This function is tightly coupled with DI framework Koin and " +
                "when called inside the class constructor it causes a recursion", ReplaceWith("newInstance"))
        /**
         * Returns instance when it is non-null. Otherwise it builds a new Security through the
         * internal constructor, sets its authenticationType from the argument and returns it
         * without storing it in instance, so each such call gives a separate object with its own
         * cached ids and tokens.
         */
        operator fun invoke(
            application: Application,
            authenticationType: AuthenticationType,
            securityPrefs: SecurityPrefs,
            utilityInterface: UtilityInterface,
            connectivity: Connectivity
        ): SecurityInterface =
                instance ?: Security(
                    application,
                    securityPrefs,
                    utilityInterface,
                    connectivity
                )
                        .also { it.authenticationType = authenticationType }

        /**
         * JvmStatic lets Java call this as a static method. It builds the Security with the
         * Utility object as UtilityInterface and with prefs and connectivity from the application
         * context, using the given names instead of BuildConfig.
         */
        @JvmStatic
        fun createInstance(mApplication: Application, serviceName: String, appName: String, deviceModel: String, osVersion: String, appBuildVersion: String):
                Security {
            val connectivity = Connectivity.getInstance(mApplication.applicationContext)
            val utility: UtilityInterface = Utility
            return Security(mApplication, utility, SecurityPrefs(mApplication.applicationContext), connectivity, serviceName, appName, deviceModel, osVersion, appBuildVersion)
        }
    }
}
