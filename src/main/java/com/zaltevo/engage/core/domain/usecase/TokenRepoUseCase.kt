package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import android.util.Base64
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.repo.ComponentProvider
import com.zaltevo.engage.core.repo.source.TokenDataRepositoryImpl
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import org.json.JSONObject

/**
 * Stores a fetched content bundle for the numbers of its push, drops the content those numbers
 * leave behind, and returns what is told to the pushed listener. The bundle gives "name" and
 * Base64 images "contactImage", "smallOverlayImage" and "largeOverlayImage".
 */
class TokenRepoUseCase(
    private val store: TokenDataRepositoryImpl,
    private val components: ComponentProvider,
    private val cleanup: CleanupTtlUseCase,
    private val analyticsManager: IAnalyticsManager,
) {
    fun save(context: Context, record: ContentRetry.ContentRetryRecord, bundle: JSONObject): EngageApp.EngagePushedContent {
        store.save(EngageContent(record.metadata, bundle, record.variables, record.aNumbers, 0L))
        cleanup.run(CleanupTtlUseCase.Params(context, null, null, null))

        fun image(key: String) = bundle.optString(key).takeIf { it.isNotEmpty() }?.let { Base64.decode(it, Base64.DEFAULT) }
        return EngageApp.EngagePushedContent(
            bundle.optString("name").ifEmpty { null },
            record.aNumbers,
            record.nbf,
            record.exp,
        ).apply {
            contactImage = image("contactImage")
            smallOverlayImage = image("smallOverlayImage")
            largeOverlayImage = image("largeOverlayImage")
        }
    }
}
