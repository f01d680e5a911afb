package com.valsaro.security.main

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valsaro.security.api.AddHeadersInterceptor
import com.valsaro.security.api.ApiService
import com.valsaro.security.api.GzipInterceptor
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.UtilityInterface
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.future.future
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@ExperimentalCoroutinesApi
class Security(
    mApplication: Application,
    mUtility: UtilityInterface,
    preferences: SecurityPrefs,
    connectivity: Connectivity,
    serviceName: String,
    appName: String,
    deviceModel: String,
    osVersion: String,
    appBuildVersion: String
) : SecurityInterface {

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
     * A conflated channel keeps only the latest token, so an earlier value is overwritten.
     */
    private val sitTokenForNextApi: ConflatedBroadcastChannel<String> =
        ConflatedBroadcastChannel()

    private var sitToken: SITToken = SITToken()
    private var msisdnItem: MSISDNItem = MSISDNItem()

    private var cachedId = ""
    private var deviceKey: String = ""
    private var deviceId: String = ""
    private var authenticationType: AuthenticationType =
        AuthenticationType.NO_AUTH

    /**
     * A null subscriptionId checks the default TelephonyManager. Otherwise the check uses a
     * manager bound to that subscription, so each SIM is checked on its own.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun hasCarrierPrivileges(subscriptionId: Int?): Boolean {
        val tm = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (subscriptionId != null) {
            return tm.createForSubscriptionId(subscriptionId).hasCarrierPrivileges()
        }
        return tm.hasCarrierPrivileges()
    }

    /**
     * True on API 27 and lower, where the API 28 carrier-privilege check must not be called.
     */
    private fun isBelowAndroid9(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    private fun buildRetrofit(isDebugLevel: Boolean): RemoteDataSource {

        val logger = HttpLoggingInterceptor.Logger { message -> }
        val httpLoggingInterceptor = HttpLoggingInterceptor(logger).level(HttpLoggingInterceptor.Level.BODY)
        val headerInterceptor= GzipInterceptor(serviceName, appName, deviceModel, osVersion,appBuildVersion,isDebugLevel,utility)
        val headerInterceptor2= AddHeadersInterceptor(serviceName)
        // The network interceptor runs once per network request, redirects included. The
        // application interceptor runs once per call, before any retries. Both connect and read
        // time out after 20 seconds.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addNetworkInterceptor(headerInterceptor2)
            .addInterceptor(headerInterceptor)
            .build()
        val gson: Gson = GsonBuilder()
            .e()
            .create()

        return RemoteDataSource(
            Retrofit.Builder()
                .baseUrl("https://eas3.msg.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build().create(ApiService::class.java)
        )
    }

    /**
     * Checked at call time because the user can revoke this runtime permission at any point.
     */
    private fun hasPhoneStatePermission(): Boolean =
        ContextCompat.checkSelfPermission(
            application.applicationContext,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Each public request calls this first, so every call starts from an empty SITToken and
     * MSISDNItem.
     */
    private fun resetTokens() {
        sitToken = SITToken()
        msisdnItem = MSISDNItem()
    }

    /**
     * Requests the MSISDN via EAP-AKA and returns a CompletableFuture with an MSISDNItem object.
     */
    override fun getMsisdnByEapAka(isDebugLevel: Boolean,subscriptionId: Int?): CompletableFuture<MSISDNItem?> {
        resetTokens()
        // This runs on Dispatchers.Default in GlobalScope, so it is not tied to any lifecycle.
        // Cancelling the returned future cancels the coroutine.
        val msisdnByEapAka = GlobalScope.future {
            msisdnByEapAka(isDebugLevel,subscriptionId)
        }

        return msisdnByEapAka
    }

    /**
     * Requests a SITToken via EAP-AKA and returns a CompletableFuture with a SITToken object.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun authByEapAka(isDebugLevel: Boolean,subscriptionId: Int?): CompletableFuture<SITToken?> {
        utility.log("i", "security_module", "start eapaka")
        resetTokens()
        // Runs on Dispatchers.IO, unlike the MSISDN requests, which use the default dispatcher.
        val authTokenIp = GlobalScope.future(Dispatchers.IO) {
            doAuthByEapAka(isDebugLevel,subscriptionId)
        }

        return authTokenIp
    }

    /**
     * Requests the MSISDN by IP and returns a CompletableFuture with an MSISDNItem object.
     */
    override fun getMsisdnByIp(isDebugLevel: Boolean): CompletableFuture<MSISDNItem?> {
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
    override fun authByIp(isDebugLevel: Boolean): CompletableFuture<SITToken?> {
        resetTokens()
        val authTokenIp = GlobalScope.future(Dispatchers.IO) {
            doAuthByIp(isDebugLevel)
        }
        return authTokenIp
    }

    internal suspend fun addLog(tag: String = "", message: String) {
    }
}
