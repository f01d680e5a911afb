package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.repo.model.TokenModel

/** The push token of this device and its upload to the server. */
interface TokenRepo {
    fun getPushToken(context: Context): String?

    /** This device's token record, or null while there is no push token or configuration. */
    fun buildModel(context: Context, hasPermissions: Boolean, permissions: List<String>, enabled: Boolean): TokenModel?

    /**
     * Uploads model for each api key when it differs from the last upload, or always when
     * force is set, and remembers it. Returns whether anything was sent.
     */
    fun uploadToken(context: Context, model: TokenModel, apiKeys: List<String>, force: Boolean): Boolean
}
