/*
 * Holds a queue of OOBE error modals that are shown one at a time. queueOobeErrors reads the scam
 * block and caller ID failure flags from preferences and enqueues a show action for each flag that
 * is set. Each showNextError call removes the head of the queue and runs it, which clears that
 * flag before showing the dialog on the host's fragment manager. The queue lives in a singleton,
 * so every caller shares it.
 */
package com.valsaro.services.nameid

import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import java.util.LinkedList
import java.util.NoSuchElementException

object OobeErrorModel {
    private val tag = "OobeErrorModel#"

    // Each entry shows one pending OOBE error modal when invoked.
    private val pendingErrors: LinkedList<() -> Unit> = LinkedList()

    private fun showCallerIdError(host: OobeErrorModalHost): () -> Unit {
        return {
            PreferenceUtils.putBoolean(
                "PREF_CALER_ID_OOBE_FAILED",
                false
            )
            LogUtil.debug(tag, "Caller ID error from OOBE, showing error modal")
            NameIDDialogBuilder
                .createCallerIdOobeErrorDialog(host)
                .show(host.getSupportFragmentManager())
        }
    }

    private fun showScamBlockError(host: OobeErrorModalHost): () -> Unit {
        return {
            PreferenceUtils.putBoolean(
                "PREF_SCAM_BLOCK_OOBE_FAILED",
                false
            )
            LogUtil.debug(tag, "Scam Block error from OOBE, showing error modal")
            NameIDDialogBuilder
                .createScamBlockOobeErrorDialog(host)
                .show(host.getSupportFragmentManager())
        }
    }

    /**
     * Scam block is queued before caller ID, so it is shown first. A flag stays set until its
     * action runs, so calling this twice before showing queues the same error twice.
     */
    fun queueOobeErrors(host: OobeErrorModalHost) {
        val scamBlockFail = PreferenceUtils.getBoolean(
            "PREF_SCAM_BLOCK_OOBE_FAILED",
            false
        )
        LogUtil.info(tag, "Scam Block error from OOBE? $scamBlockFail")
        if (scamBlockFail) {
            pendingErrors.addLast(showScamBlockError(host))
        }

        val callerIdFail = PreferenceUtils.getBoolean(
            "PREF_CALER_ID_OOBE_FAILED",
            false
        )
        LogUtil.info(tag, "Caller ID error from OOBE? $callerIdFail")
        if (callerIdFail) {
            pendingErrors.addLast(showCallerIdError(host))
        }
    }

    fun showNextError() {
        try {
            // pop removes the entry before invoking it, so an action that throws is dropped, not
            // retried. On an empty queue pop throws NoSuchElementException, which is handled
            // below.
            pendingErrors.pop()()
        } catch (noNextError: NoSuchElementException) {
            LogUtil.debug(tag, "No more OOBE errors to show.")
        } catch (e: Exception) {
            LogUtil.error(tag, "Error while trying to pop OOBE error modal. >:-(", e)
        }
    }
}
