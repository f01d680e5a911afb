package com.valsaro.services.nameid

import android.os.Looper
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import io.realm.Realm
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
