/*
 * Passes every call straight to source with the same arguments and adds nothing.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import com.zaltevo.engage.core.repo.SessionRepository

/** Fetches content bundles and acknowledges them through source. */
class SessionRepositoryImpl(private val source: SessionRepository) : SessionRepository {
    override fun saveSession(context: Context, phoneNumber: String, installId: String, sessionToken: String) =
        source.saveSession(context, phoneNumber, installId, sessionToken)

    /**
     * TokenUseCase fills these three slots with the content URL, the jwt and the screen density.
     */
    override fun loadSession(phoneNumber: String, installId: String, tryCount: Int): String? =
        source.loadSession(phoneNumber, installId, tryCount)
}
