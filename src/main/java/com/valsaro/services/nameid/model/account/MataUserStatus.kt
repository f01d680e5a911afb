/*
 * Raw user status whose customerType and customerStatus stay plain codes that
 * CustomerType.fromValue and CustomerStatus.fromValue can decode, alongside flags and features.
 */
package com.valsaro.services.nameid.model.account

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature

class MataUserStatus(
    val customerType: Int,
    val customerStatus: String,
    val isPAH: Boolean,
    val upgradeEligible: Boolean,
    val isPending: Boolean,
    val isPendingError: Boolean,
    val forceBasicUser: Boolean,
    val features: List<MataFeature>
)
