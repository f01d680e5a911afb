/*
 * Bootstraps the SDK from a content provider that the system creates at app start, so setup runs
 * without an explicit call from the host app. onCreate fills the shared singletons in
 * ComponentRegistry and DependencyModule in a fixed order: database, cleanup provider and local
 * configuration first. On first run only, it then builds the challenge handler and EngageCore,
 * followed by task, cleanup, push, command and token work. EngageApp.getInstance and its instance
 * methods depend on engageCore being set here. Every failure path is logged, onCreate still
 * returns true, and the data methods all throw, so the provider serves only as a startup hook.
 */
package com.zaltevo.engage.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.ChallengeQueue
import com.zaltevo.engage.core.challenge.DirectChallengeHandler
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.di.DependencyModule.provideChallengeUseCase
import com.zaltevo.engage.core.di.DependencyModule.provideDomainTokenRepo
import com.zaltevo.engage.core.di.DependencyModule.provideEngageFlowUseCase
import com.zaltevo.engage.core.di.DependencyModule.provideEngageUseCase
import com.zaltevo.engage.core.di.DependencyModule.provideRegisterUseCase
import com.zaltevo.engage.core.di.DependencyModule.provideSessionUseCase
import com.zaltevo.engage.core.di.DependencyModule.provideTaskRepo
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.usecase.CleanupTtlUseCase
import com.zaltevo.engage.core.domain.usecase.DataCleanupUseCase
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionCheckUseCase
import com.zaltevo.engage.core.domain.usecase.PhoneNumberSyncUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.ConfigUseCase
import com.zaltevo.engage.core.repo.source.ComponentProviderImpl
import com.zaltevo.engage.core.repo.source.ContactSource
import com.zaltevo.engage.core.service.analytics.CallEndReason
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.log.L

class EngageInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {

        // The application context is what the database and every component receive, so none of
        // them holds the provider's own context.
        val context: Context? = context?.applicationContext
        if(context != null) {
            L.i("Initializing Engage SDK")
            // The database is built once and reused if already present, whereas the cleanup
            // provider below is replaced on every call.
            if(EngageDatabase.instance == null) {
                EngageDatabase.instance = EngageDatabase(context.applicationContext)
            }

            ComponentRegistry.cleanupProvider = CleanupProvider(
                DataCleanupUseCase(),
                IsPhoneVerifiedUseCase(provideDomainTokenRepo()),
                EngageUtils,
                provideDomainTokenRepo()
            )

            // Without local configuration nothing further is set up. Returning true keeps the
            // provider alive, but engageCore stays null, so EngageApp.isInitialized is false and
            // getInstance throws.
            val localParams = EngageAppParams.initializeLocalConfig(context)
            if (localParams == null) {
                L.e("Error encountered while initializing SDK - configuration not done")
                return true
            }

            // The core and challenge provider are built only when no core is registered yet, so a
            // repeated onCreate keeps the existing ones.
            val k = ComponentRegistry.engageCore == null
            if (k) {
                // The challenge type from local config selects the challenge. One that can
                // complete itself is wrapped in ChallengeQueue, otherwise in
                // DirectChallengeHandler, and that same instance is stored as challengeProvider
                // and passed into the core.
                ChallengeFactory.create(context, localParams.challengeType).let { activeChallenge ->
                    (if (activeChallenge.canAutoCompleteChallenge()) {
                        ChallengeQueue.getInstance(activeChallenge)
                    } else {
                        DirectChallengeHandler.getInstance(activeChallenge)
                    }).also { cp ->
                        ComponentRegistry.challengeProvider = cp
                        ComponentRegistry.engageCore = EngageCoreImpl(
                            context,
                            cp,
                            EngageUtils,
                            EngageAppParams,
                            provideRegisterUseCase(),
                            PhoneNumberSyncUseCase(
                                provideDomainTokenRepo(),
                                EngageAppParams,
                                EngageUtils
                            ),
                            provideChallengeUseCase(context),
                            provideTaskRepo()
                        )
                        // Runs only after the core is registered, and before the TTL cleanup
                        // below.
                        provideTaskRepo().initialize(context)
                        try {
                            // Session cleanup runs with the TTL reason and null for the other
                            // parameters. A failure is only logged, so the rest of initialization
                            // continues.
                            provideSessionUseCase().run(
                                CleanupTtlUseCase.Params(
                                    context,
                                    null,
                                    CallEndReason.TTL,
                                    null
                                )
                            )
                        } catch (e: Exception) {
                            L.e("Encountered exception while cleaning data", e)
                        }

                    }
                }
            }

            // Push setup runs only when a firebase component has been registered.
            ComponentRegistry.components.firebaseComponent?.let {
                L.v("Setting up firebase component.")
                it.initialize(context)
            }

            // The command check waits until at least one phone number is registered; for example,
            // a fresh install with none skips it.
            val rpn = EngageApp.getRegisteredPhoneNumbers(context)
            if (rpn.isNotEmpty()) {
                provideEngageUseCase().run(context)
            } else {
                L.v("Skipping command check until a phone number is verified")
            }

            // Token refresh runs on every start, whether or not a number is registered.
            provideEngageFlowUseCase().run(TokenRefreshUseCase.Params(context))

            // One-time config run, which happens only while is_db_rebuilt in these preferences is
            // false and the contact permission check passes.
            val sp = context.applicationContext.getSharedPreferences("clean_and_rebuild_db",
                Context.MODE_PRIVATE
            )
            val isDbRebuilt = sp.getBoolean("is_db_rebuilt", false)
            if(isDbRebuilt.not() && provideRegisterUseCase().execute(PermissionCheckUseCase.Params(context, ContactKind.CONTACT))){
                // An existing configUseCase is reused; otherwise one is built on the database
                // instance created above.
                DependencyModule.configUseCase = DependencyModule.configUseCase ?: ConfigUseCase(EngageUtils, ComponentProviderImpl(), provideRegisterUseCase(),
                    ContactSource(EngageDatabase.instance!!)
                )
                DependencyModule.configUseCase!!.run(context.applicationContext)
            }
        } else {
            L.e("Context is null. Cannot initialize Engage")
        }
        return true
    }

    /**
     * Every data method throws IllegalStateException because the provider exposes no data to other
     * callers.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw IllegalStateException("Not allowed")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        throw IllegalStateException("Not allowed")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        throw IllegalStateException("Not allowed")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw IllegalStateException("Not allowed")
    }

    override fun getType(uri: Uri): String? {
        throw IllegalStateException("Not allowed")
    }
}
