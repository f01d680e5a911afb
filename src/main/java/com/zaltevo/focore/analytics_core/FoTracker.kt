/*
 * Serves as the base for trackers that turn each FoEvent into a tracker-specific type T and then
 * deliver or buffer it. EnabledObserver drives the active flag from a Boolean stream and calls the
 * onEnabled or onDisabled hook. DeliveryObserver checks that flag for each value and forwards
 * stream completion and errors to the tracker. The reference classes wrap filterEvents,
 * transformEvent and logEvent as function objects that call the method on their receiver.
 */
package com.zaltevo.focore.analytics_core

import io.reactivex.observers.DisposableObserver
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

abstract class FoTracker<T> {
    private var mask: Int = 0
    private var active: Boolean = false

    protected abstract fun transformEvent(event: FoEvent): T
    protected abstract fun deliver(value: T)

    protected fun getActive(): Boolean = active
    protected fun setActive(value: Boolean) { active = value }
    /**
     * An event passes only if every bit of mask is set in its flags. For example, mask 0b0101
     * passes flags 0b0111 but rejects 0b0110, and the default mask 0 passes every event.
     */
    protected open fun filterEvents(event: FoEvent): Boolean = (event.getFlags() and mask) == mask
    protected open fun buffer(value: T) {}
    protected open fun logEvent(value: T) {}

    protected open fun onEnabled() { }
    protected open fun onDisabled() { }

    protected open fun fail(throwable: Throwable) {}
    protected open fun complete() {}

    // Tracks the enabled state of the tracker.
    class EnabledObserver : DisposableObserver<Boolean>() {
        /**
         * This must be assigned before the first emission, or the lateinit access throws.
         */
        lateinit var tracker: FoTracker<*>

        fun applyEnabled(enabled: Boolean) {
            tracker.run {
                // The flag is set before the hook runs, so onEnabled already sees getActive() as
                // true.
                setActive(enabled)
                if (enabled) onEnabled() else onDisabled()
            }
        }

        override fun onNext(value: Boolean) = applyEnabled(value)
        /**
         * Completion or an error on the enabled stream leaves the last active state unchanged.
         */
        override fun onComplete() {}
        override fun onError(throwable: Throwable) {}
    }

    // Reference to [filterEvents] on the bound tracker.
    private class FilterEventsReference : FunctionReference(0), Function1<FoEvent, Any?> {
        override val name: String get() = "filterEvents"

        override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(FoTracker::class.java)

        override fun getSignature(): String = "filterEvents(Lcom/zaltevo/focore/analytics_core/FoEvent;)Z"

        override fun invoke(event: FoEvent): Any? {
            return (receiver as FoTracker<*>).filterEvents(event)
        }
    }

    // Reference to [transformEvent] on the bound tracker.
    private class TransformEventReference : FunctionReference(0), Function1<FoEvent, Any?> {
        override val name: String get() = "transformEvent"

        override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(FoTracker::class.java)

        override fun getSignature(): String = "transformEvent(Lcom/zaltevo/focore/analytics_core/FoEvent;)Ljava/lang/Object;"

        override fun invoke(event: FoEvent): Any? {
            return (receiver as FoTracker<*>).transformEvent(event)
        }
    }

    // Reference to [logEvent] on the bound tracker.
    private class LogEventReference : FunctionReference(0), Function1<Any?, Any?> {
        override val name: String get() = "logEvent"

        override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(FoTracker::class.java)

        override fun getSignature(): String = "logEvent(Ljava/lang/Object;)V"

        override fun invoke(value: Any?): Any? {
            @Suppress("UNCHECKED_CAST")
            return (receiver as FoTracker<Any?>).logEvent(value)
        }
    }

    // Delivers events while the tracker is active, buffers them otherwise.
    class DeliveryObserver : DisposableObserver<Any>() {
        lateinit var tracker: FoTracker<Any>

        /**
         * A value that arrives while inactive goes to buffer, which does nothing by default, so
         * the value is lost unless a subclass overrides buffer.
         */
        override fun onNext(value: Any) =
            with (tracker) { if (getActive()) deliver(value) else buffer(value) }

        override fun onComplete() = tracker.complete()

        override fun onError(throwable: Throwable) = tracker.fail(throwable)
    }
}
