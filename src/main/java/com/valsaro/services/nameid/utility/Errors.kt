/*
 * Declares Errors as an empty singleton object with no members.
 */
package com.valsaro.services.nameid.utility

object Errors
