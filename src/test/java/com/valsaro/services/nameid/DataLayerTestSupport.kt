package com.valsaro.services.nameid

import android.os.Looper
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import com.zaltevo.focore.remote_paleotron.database_impl.model.MataFeatureRealmObject
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmList
import org.robolectric.Shadows.shadowOf

/** The in-memory Realm stores live as long as the JVM: each test starts from empty ones. */
fun clearStores() = listOf(Realm.getDefaultInstance(), Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()))
    .forEach { realm -> realm.use { it.executeTransaction { r -> r.deleteAll() } } }

/** Runs the main looper (where the repositories deliver) until [done], for at most 10 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The first item of a request that delivers on the main thread. */
fun <T : Any> Observable<T>.awaitFirst(): T {
    var value: T? = null
    var error: Throwable? = null
    subscribe({ if (value == null) value = it }, { error = it })
    awaitMain { value != null || error != null }
    error?.let { throw it }
    return value!!
}

/** The local (paleotron) feature service answers for MATA, with a premium plan that includes caller ID. */
fun offerPremiumWithCallerId() {
    PreferenceUtils.putBoolean("PREF_SHOULD_MOCK_MATA_SERVICE", true)
    Realm.getInstance(FoRemotePaleotron.getRealmConfiguration()).use { realm ->
        realm.executeTransaction {
            it.insert(MataFeatureRealmObject("CMGR_P", "Premium", "PREMIUM", true, 0, "ACTIVE", false,
                RealmList<String>().apply { addAll(listOf("CMGR", "CALLERID")) }))
        }
    }
}

/** Points the app's services at [server] and signs [msisdn] in, on the premium plan with caller ID. */
fun signInAt(server: NeotronServer, msisdn: String) {
    FoRemoteNeotron.updateUrls(UrlConfig(server.url, server.url, server.url + "metro/", server.url, server.url))
    PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", msisdn)
    PreferenceUtils.putString("PREF_SIT", "sit-1")
    PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
    offerPremiumWithCallerId()
    var done = false
    RefreshAccountStateUseCase(MainApplication.getFeaturesRepository()).refreshAsync { done = true }
    awaitMain { done && SubscriptionHelper.isCallerIdOn() }
}
