package com.zaltevo.engage.core

import com.zaltevo.engage.contacts.EngageContactsManager
import com.zaltevo.engage.core.challenge.ChallengeProvider
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.component.IFirebaseComponent
import com.zaltevo.engage.core.component.IOverlayComponent
import com.zaltevo.engage.core.util.exception.EngageInitException

/**
 * Process-wide state of the SDK: the core set up by EngageInitProvider, the optional modules,
 * and the listeners an integrator sets.
 */
object ComponentRegistry {

    class Components {
        @JvmField var contactComponent: IContactComponent? = EngageContactsManager
        @JvmField var firebaseComponent: IFirebaseComponent? = null
        @JvmField var overlay: IOverlayComponent? = null
        @JvmField var baseComponent: Any? = null
    }

    class ContentListeners {
        var displayedListener: EngageApp.OnEngageContentDisplayedListener? = null
        var pushedListener: EngageApp.OnEngageContentPushedListener? = null
    }

    @JvmField
    val components = Components()

    @JvmField
    val contentListeners = ContentListeners()

    internal var engageCore: EngageCoreImpl? = null

    internal var challengeProvider: ChallengeProvider? = null

    /** Set by EngageInitProvider before the configuration is read. */
    internal var cleanupProvider: CleanupProvider? = null

    internal fun componentProvider(): CleanupProvider =
        cleanupProvider ?: throw EngageInitException("Engage is not initialized.")
}
