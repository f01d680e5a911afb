/*
 * Holds report screen state in LiveData: the selected answer, a completion flag and the last
 * error. selectAnswer toggles the selection. submit hands the selected answer to the ReportModel
 * and maps its callbacks onto reportComplete or error. With no answer selected, submit sends
 * nothing.
 */
package com.valsaro.services.nameid.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valsaro.services.nameid.utility.LogUtil

class ReportViewModel(private val model: ReportModel = ReportModelRealmImpl())
    : ViewModel()
{
    private val logTag = "ReportViewModel#"
    /**
     * -1 stands for no selection; submit treats it as nothing to send.
     */
    private val selectedAnswer = MutableLiveData<Int>().apply {
        LogUtil.info(logTag, "Initialize answer to NONE_SELECTED")
        setValue(-1)
    }
    private val reportComplete = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Throwable>()

    fun canShowConfirmation(): Boolean {
        return model.shouldShowConfirmation()
    }

    fun getSelectedAnswer(): LiveData<Int> = selectedAnswer
    fun getError(): LiveData<Throwable> = error
    fun getReportComplete(): LiveData<Boolean> = reportComplete

    fun selectAnswer(answer: Int) {
        val currentAnswer = selectedAnswer.value
        // Selecting the current answer again clears the selection
        val effectiveAnswer = if (currentAnswer == null || answer != currentAnswer) answer else -1
        LogUtil.info(logTag, "User selected answer=$answer, current=$currentAnswer, effective=$effectiveAnswer")
        // setValue is LiveData's main-thread setter, so selectAnswer must be called on the main
        // thread.
        selectedAnswer.setValue(effectiveAnswer)
    }

    fun submit(controlNum: Int,
               reportType: Int,
               e164Number: String,
               name: String,
               activityTime: Long) {
        LogUtil.info(logTag, "Report submitted. answer=${selectedAnswer.value}")
        // Only a selected answer is submitted, passed as the formFactorResourceId argument; with
        // ReportModelRealmImpl the callbacks arrive on the main thread, where setValue is allowed.
        selectedAnswer.value.takeIf { it != -1 }?.also { answer ->
            model.submitReport(controlNum,
                    reportType,
                    e164Number,
                    name,
                    answer,
                    activityTime,
                    onSuccess = {
                        LogUtil.info(logTag, "Report complete.")
                        reportComplete.setValue(true)
                    },
                    onError = { throwable ->
                        LogUtil.info(logTag, "Report failed!.")
                        error.setValue(throwable)
                    })
        } ?: run {
            LogUtil.info(logTag, "No answer selected; do nothing.")
        }
    }
}
