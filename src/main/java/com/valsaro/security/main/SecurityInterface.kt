/*
 * Declares asynchronous requests for an MSISDNItem or a SITToken; each returns a CompletableFuture
 * and takes a forceRefresh flag. Only the first two also take a nullable timeout, and @Throws
 * exposes IOException to Java callers as a checked exception.
 */
package com.valsaro.security.main

import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken

import java.io.IOException
import java.util.concurrent.CompletableFuture

import kotlin.jvm.Throws

interface SecurityInterface {

    @Throws(IOException::class)
    fun requestMsisdn(forceRefresh: Boolean, timeout: Int?):CompletableFuture<MSISDNItem>

    @Throws(IOException::class)
    fun requestSitToken(forceRefresh: Boolean, timeout: Int?):CompletableFuture<SITToken>

    @Throws(IOException::class)
    fun requestMsisdnOnly(forceRefresh: Boolean): CompletableFuture<MSISDNItem>

    @Throws(IOException::class)
    fun requestSitTokenOnly(forceRefresh: Boolean): CompletableFuture<SITToken>

}
