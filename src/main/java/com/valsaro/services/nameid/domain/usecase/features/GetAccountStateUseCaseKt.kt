/*
 * Converts a cached user status and the supported-features response into an AccountState. The
 * user's Premium-coded feature decides between Basic, Trial and Premium. Trial and premium
 * eligibility combine upgradeEligible with what the supported response offers. buildAccountInfo
 * derives on and updatable flags for caller id, scam id, scam block and VMTT, each from the first
 * feature that includes its code. The only failure path is an unknown customer type, which throws.
 */
@file:JvmName("GetAccountStateUseCaseKt")

package com.valsaro.services.nameid.domain.usecase.features

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedMataFeature
import com.valsaro.services.nameid.model.account.AccountInfo
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.model.account.ScamShieldFeature
import com.valsaro.services.nameid.model.account.SubscriptionType
import java.util.Date

fun MataUserStatus.toAccountState(supportedFeatureResponse: SupportedFeatureResponse, lastUpdated: Date): AccountState {
    val trailingFeature = findFeature(ScamShieldFeature.Premium.featureCode)
    val info = this.buildAccountInfo(supportedFeatureResponse, lastUpdated)
    val supportedTrailingFeature = findSupportedFeature(supportedFeatureResponse, ScamShieldFeature.Premium.featureCode)
    // Trial eligibility needs the user to have no Premium-coded feature at all, while the
    // supported Premium feature offers the Trial subscription type.
    val isTrialEligible = upgradeEligible && isTrialEligible(trailingFeature, supportedTrailingFeature)
    // Premium eligibility ignores the user's own feature and checks only the supported offer.
    val isPremiumEligible = this.upgradeEligible && supportedTrailingFeature != null && supportedTrailingFeature.supportedSubscriptionTypes.contains(
        SubscriptionType.Premium.value)
    // Branches are tested in order. A missing, non-ACTIVE or forceBasicUser feature gives Basic,
    // then a running trial gives Trial, then a Premium subscription gives Premium. Anything else
    // falls back to Basic, for example an ACTIVE Trial subscription with trialDaysLeft 0.
    return if (trailingFeature == null || trailingFeature.status != "ACTIVE" || forceBasicUser) AccountState.Basic(info, isTrialEligible, isPremiumEligible)
    else if (trailingFeature.isTrial) AccountState.Trial(info, trailingFeature.trialDaysLeft, trailingFeature.updatable,
        isPremiumEligible,
        trailingFeature.bundled, toPendingStatus(isPending, isPendingError))
    else if (trailingFeature.isPremium) AccountState.Premium(info, trailingFeature.trialDaysLeft, this.upgradeEligible,
        trailingFeature.bundled, toPendingStatus(isPending, isPendingError))
    else AccountState.Basic(info, isTrialEligible, isPremiumEligible)
}

private fun isTrialEligible(trailingFeature: MataFeature?,
                            supportedTrailingFeature: SupportedMataFeature?): Boolean = trailingFeature == null
        && supportedTrailingFeature != null
        && supportedTrailingFeature.supportedSubscriptionTypes.contains(SubscriptionType.Trial.value)


/**
 * A trial counts only while days remain, so trialDaysLeft 0 makes this false even when the
 * subscription type is Trial.
 */
private val MataFeature.isTrial get() = subscriptionType == SubscriptionType.Trial.value && trialDaysLeft > 0

private val MataFeature.isPremium get() = subscriptionType == SubscriptionType.Premium.value

private fun MataUserStatus.buildAccountInfo(supportedFeatureResponse: SupportedFeatureResponse,
                                            lastUpdated: Date): AccountInfo {
    // An unrecognised customer type throws an Error, and nothing here catches it, so it escapes
    // toAccountState and getAccountState.
    val customerType = CustomerType.fromValue(customerType) ?: throw Error("Invalid customer type")
    val callerId = findFeature(ScamShieldFeature.CallerID.featureCode)
    val supportedCallerId: SupportedMataFeature? = findSupportedFeature(supportedFeatureResponse,
        ScamShieldFeature.CallerID.featureCode)
    val scamId = findFeature(ScamShieldFeature.ScamID.featureCode)
    val scamBlock = findFeature(ScamShieldFeature.ScamBlock.featureCode)
    val vmtt = findFeature(ScamShieldFeature.VMTT.featureCode)
    // A feature absent from the user status is reported as off but updatable, and a present one is
    // on only when its status is exactly ACTIVE.
    return AccountInfo(lastUpdated = lastUpdated, customerType = customerType,
        isPrimaryAccountHolder = isPAH,
        callerIdOn = callerId?.status == "ACTIVE",
        // without a caller id feature, caller id is updatable when the supported caller id offers the free subscription type
        callerIdUpdatable = callerId.isUpdatable(supportedCallerId),
        scamIdOn = scamId?.status == "ACTIVE",
        scamIdUpdatable = scamId?.updatable ?: true,
        scamBlockOn = scamBlock?.status == "ACTIVE",
        scamBlockUpdatable = scamBlock?.updatable ?: true,
        vmttOn = vmtt?.status == "ACTIVE",
        vmttUpdatable = vmtt?.updatable ?: true,
        hasLegacyVvm = hasVmtOnlyFeature())
}

/**
 * A present caller id feature decides by its own updatable flag, even when that is false. Only an
 * absent one falls back to the supported offer.
 */
private fun MataFeature?.isUpdatable(supportedCallerId: SupportedMataFeature?): Boolean
        = this?.updatable ?: (supportedCallerId?.supportedSubscriptionTypes?.contains(SubscriptionType.Free.value) == true)

/**
 * Matches a non-bundled feature whose single included code is VMT. A bundle that also contains VMT
 * does not count.
 */
private fun MataUserStatus.hasVmtOnlyFeature(): Boolean = features.any {
    !it.bundled && it.includedFeatures.size == 1 && it.includedFeatures.contains("VMT")
}

/**
 * pendingError matters only while pending is true, so an error without pending still gives
 * Nonpending.
 */
private fun toPendingStatus(pending: Boolean, pendingError: Boolean) =
    if (pending && pendingError) PendingStatus.PendingError
    else if (pending) PendingStatus.Pending
    else PendingStatus.Nonpending


/**
 * The first match wins, so when several features include the same code, only the earliest in the
 * list is used.
 */
private fun MataUserStatus.findFeature(code: String): MataFeature? = features.find {
    it.includedFeatures.contains(code)
}

private fun findSupportedFeature(supportedFeatureResponse: SupportedFeatureResponse, code: String) =
    supportedFeatureResponse.features.find { it.includedFeatures.contains(code) }
