package com.valsaro.services.nameid.api

import retrofit2.HttpException

/**
 * [RetrySitError] for the account feature (MATA) requests, whose token is refused with HTTP 401;
 * when a new token does not help they fail with [RetrySitForMataException].
 */
class RetrySitErrorMata @JvmOverloads constructor(maxRetries: Int = 2) : RetrySitError(maxRetries) {

    class RetrySitForMataException(cause: Throwable) : Exception("The MATA request was refused for its token, also after a new one", cause)

    override fun isSitFailure(error: Throwable) = error is HttpException && error.code() == 401

    override fun failure(error: Throwable): Throwable = RetrySitForMataException(error)
}
