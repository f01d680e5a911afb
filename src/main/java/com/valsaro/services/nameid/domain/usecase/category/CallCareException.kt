/*
 * Reported for category update failures with HTTP status 403 or 408.
 */
package com.valsaro.services.nameid.domain.usecase.category

class CallCareException : RuntimeException()
