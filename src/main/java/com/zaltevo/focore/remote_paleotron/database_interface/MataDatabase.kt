/*
 * Declares three suspend reads of MATA features as lists: one that takes a code, one that takes
 * nothing, and one of supported features.
 */
package com.zaltevo.focore.remote_paleotron.database_interface

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature

interface MataDatabase {
    suspend fun getMataFeature(code: String): List<MataFeature>
    suspend fun getMataFeatures(): List<MataFeature>
    suspend fun getSupportedMataFeatures(): List<SupportedMataFeature>
}
