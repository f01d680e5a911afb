/*
 * Success carries data and reports isSuccessful true; Error carries a message, empty by default,
 * and reports false.
 */
package com.valsaro.services.nameid.domain.usecase

sealed class MataResult<T>(
    private val successful: Boolean
) {
    fun isSuccessful(): Boolean = successful

    data class Success<T>(val data: T) : MataResult<T>(true)
    data class Error<T>(val systemMessage: String = "") : MataResult<T>(false)
}
