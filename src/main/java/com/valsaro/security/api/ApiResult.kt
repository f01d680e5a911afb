package com.valsaro.security.api

/**
 * The outcome of one request: SUCCESS carries the body, ERROR the HTTP code (-1 when no answer
 * came) and a message.
 */
data class ApiResult<out T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val responseCode: Int
) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        fun <T> success(data: T, responseCode: Int): ApiResult<T> =
            ApiResult(Status.SUCCESS, data, null, responseCode)

        fun <T> error(message: String, responseCode: Int): ApiResult<T> =
            ApiResult(Status.ERROR, null, message, responseCode)
    }
}
