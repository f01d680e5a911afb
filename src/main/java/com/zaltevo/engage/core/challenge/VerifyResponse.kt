/*
 * Holds the API key and optional refresh token from verification.
 */
package com.zaltevo.engage.core.challenge

internal class VerifyResponse(
    val apiKey: String,
    val refreshToken: String?,
)
