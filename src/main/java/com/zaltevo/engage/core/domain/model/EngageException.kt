package com.zaltevo.engage.core.domain.model

/**
 * A failure the server or the SDK reported. code is the HTTP status, or -1 where there is none.
 */
sealed class EngageException(message: String?, val code: Int) : Exception(message) {
    class ApiException(message: String?, code: Int) : EngageException(message, code)
    class UnknownCommandException(message: String?) : EngageException(message, -1)
}
