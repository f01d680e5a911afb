/*
 * One-shot WorkManager job that replays the next pending token retry record through the token use
 * case once a network is available. Inside the try, a null record makes the !! throw, and like any
 * other failure there it is only logged. The worker then still reports success, so the request is
 * not retried by WorkManager.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.usecase.TokenUseCase
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L

/**
 * Worker to handle the retry task.
 *
 * The worker by default is scheduled when the network is available.
 */
class RetryTask(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    @Throws(EngageInternalException::class)
    override fun doWork(): Result {
        val tokenUseCase = DependencyModule.provideTokenUseCase()
        val retryRecord = tokenUseCase.retryHandler.nextRetryRecord()

        try {
            DependencyModule.provideTokenUseCase().run(
                TokenUseCase.Params(applicationContext, retryRecord!!, false)
            )
        } catch (error: Throwable) {
            L.e("Encountered an error while doing background task.", error)
        }

        return Result.success()
    }
}
