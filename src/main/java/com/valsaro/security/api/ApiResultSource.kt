package com.valsaro.security.api

import retrofit2.Response

abstract class ApiResultSource {

    /**
     * Runs the call and wraps its answer: a successful response with a body is SUCCESS, any other
     * response or a failed call is ERROR.
     */
    protected suspend fun <T> getResult(call: suspend () -> Response<T>): ApiResult<T> {
        return try {
            val response = call()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                ApiResult.success(body, response.code())
            } else {
                ApiResult.error("${response.code()} ${response.message()}", response.code())
            }
        } catch (e: Exception) {
            ApiResult.error(e.toString(), -1)
        }
    }
}
