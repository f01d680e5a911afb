package com.zaltevo.engage.core

import android.app.Application
import android.os.Bundle
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.ChallengeQueue
import com.zaltevo.engage.core.challenge.DirectChallengeHandler
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.util.ThreadPools
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts Engage as its init provider does with the process, configured by the manifest meta-data
 * [config] (keys under `com.zaltevo.engage.`), on a fresh SDK state and its own database.
 */
fun startEngage(app: Application, config: Map<String, String>) {
    resetEngage()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    WorkManagerImpl.setDelegate(null)
    WorkManager.initialize(app, Configuration.Builder().build())
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
        Bundle().apply { config.forEach { (key, value) -> putString("com.zaltevo.engage.$key", value) } }
    Robolectric.setupContentProvider(EngageInitProvider::class.java)
}

/** Lets the SDK's background work finish, then stops its work and clears its process-wide state. */
fun stopEngage(app: Application) {
    ThreadPools.worker.submit {}.get()
    WorkManager.getInstance(app).cancelAllWork()
    WorkManagerImpl.setDelegate(null)
    ComponentRegistry.engageCore = null
    resetEngage()
}

private fun resetEngage() {
    DependencyModule::class.java.declaredFields.filter { it.name != "INSTANCE" }
        .forEach { it.isAccessible = true; it.set(DependencyModule, null) }
    EngageDatabase.instance = null
    ChallengeQueue.instance = null
    ChallengeQueue.queue.clear()
    DirectChallengeHandler.instance = null
    ChallengeFactory.iChallenge = null
}
