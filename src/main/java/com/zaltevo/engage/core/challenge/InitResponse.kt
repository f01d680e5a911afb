/*
 * Holds the challenge key returned by the init request.
 */
package com.zaltevo.engage.core.challenge

internal class InitResponse(
    val challengeKey: String,
)
