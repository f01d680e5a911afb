/*
 * Extends IFoRemote with accessors for six Neotron services. In FoRemoteNeotron, each accessor
 * returns a lazily created instance that is cached until FoRemoteNeotron.updateUrls resets it.
 */
package com.zaltevo.focore.remote_neotron

import com.zaltevo.focore.remote.IFoRemote
import com.zaltevo.focore.remote_neotron.services.FoNeotronAnalyticsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronCallLogService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeaturesAndUserPrefsService
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeedbackService
import com.zaltevo.focore.remote_neotron.services.FoNeotronLookupService
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService

interface IFoRemoteNeotron: IFoRemote {
    fun lookupService(): FoNeotronLookupService
    fun feedbackService(): FoNeotronFeedbackService
    fun mataService(): FoNeotronMataService
    fun analyticsService(): FoNeotronAnalyticsService
    fun featuresAndUserPrefsService(): FoNeotronFeaturesAndUserPrefsService
    fun callLogService(): FoNeotronCallLogService
}
