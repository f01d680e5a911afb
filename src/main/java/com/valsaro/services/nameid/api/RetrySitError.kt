package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.network.AnalyticsInterceptor
import com.valsaro.services.nameid.utility.IamWrapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.UUID

/**
 * A retryWhen handler for requests to the WSG: a request refused for its SIT (the interceptor's
 * WsgSitAuthException) is sent again once a new SIT is had, up to [maxRetries] times; then it
 * fails with [RetrySitException]. Other errors go on at once.
 */
open class RetrySitError @JvmOverloads constructor(private val maxRetries: Int = 2) :
    Function<Observable<Throwable>, ObservableSource<*>> {

    class RetrySitException(cause: Throwable) : Exception("The request was refused for its SIT, also after a new SIT", cause)

    protected open fun isSitFailure(error: Throwable): Boolean = error is AnalyticsInterceptor.WsgSitAuthException

    protected open fun failure(error: Throwable): Throwable = RetrySitException(error)

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var attempts = 0
        return errors.flatMap { error ->
            when {
                !isSitFailure(error) -> Observable.error<IamWrapper.IamResponse>(error)
                ++attempts > maxRetries -> Observable.error(failure(error))
                else -> IamWrapper.getIamToken(true, UUID.randomUUID().toString(), MainApplication.getAppContext())
                    .flatMap { if (it == IamWrapper.IamResponse.SUCCESS) Observable.just(it) else Observable.error(failure(error)) }
            }
        }
    }
}
