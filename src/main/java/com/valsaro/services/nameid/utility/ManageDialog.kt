package com.valsaro.services.nameid.utility

import android.content.Context
import android.widget.Toast
import com.valsaro.services.R
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * Follows a change of a caller's setting (allow, block, voicemail or none) made from a list row
 * or the caller details: the row's buttons are locked while the request runs; at its end they
 * are unlocked, a failure is told to the user, the result is logged and the listener is told.
 */
object ManageDialog {

    /** Locks the buttons that change a setting while a change is on its way. */
    interface ManageButtonDebouncer {
        fun onLock()
        fun onUnLock()
    }

    interface OnManagedStateChangedListener {
        fun onStateChanged()
    }

    /**
     * [origin] is the screen (1 the activity list, 3 the caller details) and [tab] the activity
     * filter's code (-1 for all).
     */
    abstract class ChangeObserver<T>(
        private val e164Number: String,
        private val oldAction: Int,
        private val newAction: Int,
        private val debouncer: ManageButtonDebouncer?,
        private val origin: Int,
        private val tab: Int,
        context: Context,
        private val listener: OnManagedStateChangedListener?
    ) : Observer<T> {
        private val context = context.applicationContext
        private var failed = false

        override fun onSubscribe(d: Disposable) {
            debouncer?.onLock()
        }

        protected fun fail(reason: String) {
            LogUtil.warn("ManageDialog#", "Setting $newAction for $e164Number failed: $reason")
            failed = true
        }

        override fun onError(e: Throwable) {
            fail(e.toString())
            onComplete()
        }

        override fun onComplete() {
            EventManager.logEvent(context, "caller_setting_changed", mapOf("origin" to "$origin", "tab" to "$tab",
                "from" to "$oldAction", "to" to "$newAction", "result" to if (failed) "failure" else "success"))
            if (failed) Toast.makeText(context, R.string.unknown_error_title, Toast.LENGTH_SHORT).show()
            debouncer?.onUnLock()
            listener?.onStateChanged()
        }
    }

    /** Follows a new setting posted for a number that had none. */
    class ResponseAddObserver @JvmOverloads constructor(
        e164Number: String, action: Int, debouncer: ManageButtonDebouncer?, origin: Int, tab: Int, context: Context,
        listener: OnManagedStateChangedListener? = null
    ) : ChangeObserver<UserPreferenceStatus>(e164Number, -1, action, debouncer, origin, tab, context, listener) {
        override fun onNext(status: UserPreferenceStatus) {
            status.failItems.firstOrNull()?.let { fail(it.description) }
        }
    }

    /** Follows a number's setting changed or removed. */
    class ResponseObserver @JvmOverloads constructor(
        e164Number: String, oldAction: Int, newAction: Int, debouncer: ManageButtonDebouncer?, origin: Int, tab: Int,
        context: Context, listener: OnManagedStateChangedListener? = null
    ) : ChangeObserver<Response<Void>>(e164Number, oldAction, newAction, debouncer, origin, tab, context, listener) {
        override fun onNext(response: Response<Void>) {
            if (!response.isSuccessful) fail("HTTP ${response.code()}")
        }
    }
}
