/*
 * Open holder pairing a success flag with a value of type T.
 */
package com.valsaro.services.nameid.domain.usecase

open class Result<T>(val isSuccess: Boolean, val data: T)
