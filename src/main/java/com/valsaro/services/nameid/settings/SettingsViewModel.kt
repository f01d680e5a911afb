/*
 * Holds settings-screen state as a LiveData map from blade index 0–7 to badge count. A coroutine
 * starts at construction, runs on the injected dispatcher in viewModelScope, and collects badge
 * info from the feature badge repo. Each emission rebuilds the whole map, with only blade 3 able
 * to carry a non-zero count, and posts it to observers. Selecting blade 3 tells the repo the VBC
 * badge was shown. Two helpers report the build flavour and the customer type.
 */
package com.valsaro.services.nameid.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.ui.featurebadge.FeatureBadgeInfo
import com.valsaro.services.nameid.ui.featurebadge.FeatureBadgeRepo
import com.valsaro.services.nameid.ui.featurebadge.FeatureBadgeRepoImpl
import com.valsaro.services.nameid.utility.BuildUtils
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SettingsViewModel(
	private val buildUtils: BuildUtils = BuildUtils(),
	private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance(),
	private val featureBadgeRepo: FeatureBadgeRepo = FeatureBadgeRepoImpl(),
	private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : ViewModel() {

	private val logTag = "SettingsViewModel#"
	/**
	 * Starts with all eight blades at zero, so observers get a complete map before the repo emits
	 * anything.
	 */
	private val sectionBadges = MutableLiveData<Map<Int, Int>>(mapOf(
		0 to 0,
		1 to 0,
		2 to 0,
		3 to 0,
		4 to 0,
		5 to 0,
		6 to 0,
		7 to 0
	))

	init {
		LogUtil.debug(logTag, "init")
		viewModelScope.launch(dispatcher) {
			featureBadgeRepo
				.observeBadgeInfo()
				.collect{
					publishBadges(it)
				}
		}
	}

	/**
	 * Exposes the mutable holder as read-only LiveData so the UI can observe the map but not set
	 * it.
	 */
	fun getSectionBadges() = sectionBadges as LiveData<Map<Int, Int>>

	fun onSettingsItemSelected(position: Int) {
		// Blade 3 is the one carrying the VBC badge
		if (position == 3) {
			featureBadgeRepo.markVbcShown()
		}
	}

	fun isDeveloperBuild(): Boolean {
		return buildUtils.isDebugBuild() || buildUtils.isDevBuild() || buildUtils.isQaBuild() || buildUtils.isBetaBuild()
	}

	fun isNonMetroUser(): Boolean {
		return subscriptionHelper.customerType2 != CustomerType.Metro && !subscriptionHelper.isSprintXp
	}

	private fun publishBadges(badgeInfo: FeatureBadgeInfo) {
		LogUtil.debug(logTag, "$badgeInfo")
		// Only blade 3 shows a badge count, taken from the VBC sub-section
		val newSectionBadges = mapOf(
			0 to 0,
			1 to 0,
			2 to 0,
			3 to badgeInfo.subSectionBadgeCount(FeatureBadgeInfo.SubSection.VBC),
			4 to 0,
			5 to 0,
			6 to 0,
			7 to 0
		)
		// Uses postValue because this runs on the collecting dispatcher (IO by default), and
		// setValue is only allowed on the main thread.
		sectionBadges.postValue(newSectionBadges)
	}
}
