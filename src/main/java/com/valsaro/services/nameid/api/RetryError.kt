package com.valsaro.services.nameid.api

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * A retryWhen handler: a failed request is tried again up to [maxRetries] times, waiting
 * [delayMillis] times the attempt's number before each try; then the last error goes on.
 */
class RetryError @JvmOverloads constructor(
    private val maxRetries: Int = 3,
    private val delayMillis: Long = 1000
) : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
        errors.zipWith(Observable.range(1, maxRetries + 1), { error: Throwable, attempt: Int -> error to attempt })
            .flatMap { (error, attempt) ->
                if (attempt > maxRetries) Observable.error<Long>(error)
                else Observable.timer(delayMillis * attempt, TimeUnit.MILLISECONDS)
            }
}
