package com.valsaro.services.nameid.settings.catMan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.category.CategoryUpdateListener
import com.valsaro.services.nameid.domain.usecase.category.SetCatManShownUseCase
import com.valsaro.services.nameid.domain.usecase.category.TryAgainException
import com.valsaro.services.nameid.domain.usecase.category.UpdateCategorySettingUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.category.AccountStateListener
import com.valsaro.services.nameid.model.category.AccountStateModel
import com.valsaro.services.nameid.model.category.CategoriesListener
import com.valsaro.services.nameid.model.category.CategoriesModel
import com.valsaro.services.nameid.utility.BuildUtils
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.Feature
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.OnOffState
import com.valsaro.services.nameid.utility.SubscriptionHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel for the Category Management UI
 */
@InternalCoroutinesApi
class CatManViewModel(
    private val updateUseCase: UpdateCategorySettingUseCase = UpdateCategorySettingUseCase(),
    private val catManShownUseCase: SetCatManShownUseCase = SetCatManShownUseCase(),
    private val buildUtils: BuildUtils = BuildUtils(),
    private val categoriesModel: CategoriesModel = CategoriesModel(),
    private val accountStateModel: AccountStateModel = AccountStateModel(),
    private val subHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel(), CategoriesListener, CategoryUpdateListener, AccountStateListener {

    private val logTag = "CatManViewModel#"

    /**
     * Blocked/allowed state of each category bucket, keyed by bucket id.
     */
    private val bucketStates = MutableLiveData<Map<Int, Boolean>>()

    /**
     * The latest known state of the user's account.  (Subscription, authentication, etc)
     */
    private val accountState = MutableLiveData<AccountState>()

    /**
     * Algorithmic state for error presentation.
     */
    private val errorState = MutableLiveData<Throwable>()

    /**
     * Algorithmic state for collapsing / expanding individual rows
     */
    private val expandedState = MutableLiveData<Map<Int, Boolean>>()

    /**
     * Initialize view model with dependencies.
     */
    init {
        LogUtil.debug(logTag, "Initializing Category ViewModel.")
        accountStateModel.scope = viewModelScope
        accountStateModel.subscribe(this)
        categoriesModel.subscribe(this)
        // Initialize expanded states for all buckets (collapsed by default)
        expandedState.value = createDefaultBucketStates()
    }

    /**
     * Toggles the allowed/blocked state of a category.
     */
    private fun toggleCategorySetting(category: Category) = viewModelScope.launch(ioDispatcher)
    {
        val result = updateUseCase.updateCategorySetting(category, this@CatManViewModel)

        if (result.isSuccess)
        {
            LogUtil.debug(logTag, "Updated Category Settings.")
        }
        else
        {
            LogUtil.debug(logTag, "Failed to update Category Settings.")

            errorState.postValue(TryAgainException())
        }
    }

    /**
     * Creates the default state of all bucket entries.
     */
    private fun createDefaultBucketStates(): Map<Int, Boolean>
    {
        val bucketIds = listOf(1, 2, 4, 5, 6, 10, 11)
        return bucketIds.associateWith { false }
    }

    /**
     * Logs an analytics event for a category toggle.
     */
    private fun trackCategoryToggle(bucketId: Int, enabled: Boolean)
    {
        val categoryPrefix = when (bucketId)
        {
            CategorySetting.BucketId.NUISANCE.value -> "Category_Nuisance_category_"
            CategorySetting.BucketId.TELEMARKETING.value -> "Category_Telemarketing_category_"
            CategorySetting.BucketId.PRIVATE.value -> "Category_Private_category_"
            CategorySetting.BucketId.SURVEY.value -> "Category_Survey_category_"
            CategorySetting.BucketId.CHARITY.value -> "Category_Charity_category_"
            CategorySetting.BucketId.POLITICAL.value -> "Category_Political_category_"
            CategorySetting.BucketId.PRISON.value -> "Category_Prison_Call_"
            else -> ""
        }
        val eventName = categoryPrefix + if (enabled) "enabled" else "disabled"

        val activity = MainApplication.getCurrentActivity()
        if (activity != null && eventName.isNotBlank())
        {
            EventManager.logEvent(activity, eventName)
        }
    }

    /**
     * Marks that the category management view has been seen.
     */
    fun markCatManShown(): Job = viewModelScope.launch(ioDispatcher)
    {
        catManShownUseCase.markCatManShown()
    }

    /**
     * Toggles the blocked/allowed state of a specific category bucket.
     */
    fun toggleCategory(bucketId: Int)
    {
        val currentState = (bucketStates.value?.get(bucketId) ?: false)
        val newState = OnOffState.of(!currentState)
        toggleCategorySetting(Category(bucketId, newState))
        trackCategoryToggle(bucketId, !currentState)
    }

    /**
     * Toggles the expanded/collapsed state of a category row.
     */
    fun toggleExpanded(bucketId: Int)
    {
        val currentStates = (expandedState.value ?: mutableMapOf()).toMutableMap()

        // A row without an entry counts as expanded
        val currentState = currentStates[bucketId] ?: true

        currentStates[bucketId] = !currentState

        expandedState.value = currentStates
    }

    /**
     * Callback from the UseCase when the category has been updated successfully.
     */
    override fun onCategoryUpdated(category: Category)
    {
        LogUtil.debug(logTag, "Updated Category Setting: $category.")
    }

    /**
     * Callback from the UseCase when the category has failed to updated successfully.
     */
    override fun onError(ex: Throwable)
    {
        LogUtil.error(logTag, "Updated Category Setting failed.", ex)

        errorState.value = ex
    }

    /**
     * Unsubscribe from the models when the view model is cleared.
     */
    public override fun onCleared()
    {
        LogUtil.debug(logTag, "Clearing Category ViewModel.")
        accountStateModel.unsubscribe(this)
        categoriesModel.unsubscribe(this)
    }

    /**
     * Callback when the account state has been updated.
     */
    override fun onAccountStateUpdate(state: AccountState)
    {
        accountState.value = state
    }

    /**
     * Translate the known categories into local state.
     */
    override fun onCategoriesUpdate(categories: Map<Int, Category>)
    {
        val latestMap = mutableMapOf<Int, Boolean>()
        categories.forEach { (bucket, category) ->
            latestMap[bucket] = category.state == OnOffState.On.ON
        }
        bucketStates.value = latestMap
    }

    /**
     * Check if the category block feature is owned.
     *
     * @return True: If the feature is owned.
     */
    fun isCategoryBlockOwned(): Boolean
    {
        return Feature.CATEGORY_BLOCK.isOwned
    }

    /**
     * Convenience method for computing if the user has an active Premium Protection account
     * with the subscription.
     */
    fun isSubscriptionActive(): Boolean
    {
        return subHelper.isCurrentStateUsable()
    }

    /**
     * Check if this build configuration can use the feature.
     *
     * @return True: If this build configuration can use the feature.
     */
    fun canUseBuildFeature(): Boolean
    {
        return buildUtils.canUseBuildFeature()
    }

    /**
     * Convenience method for computing if the user's subscription is pending.
     */
    fun isSubscriptionHeld(): Boolean
    {
        return subHelper.isCurrentPending()
    }

    /**
     * Convenience method for computing if the user's subscription is a Sprint XP one.
     */
    fun isPremiumProtected(): Boolean
    {
        return subHelper.isSprintXp()
    }

    /**
     * Getter for the latest known subscriber account state.
     */
    fun getAccountState(): LiveData<AccountState>
    {
        return accountState
    }

    /**
     * Accessor for the latest known category block settings state.
     */
    fun getBucketStates(): LiveData<Map<Int, Boolean>>
    {
        return bucketStates
    }

    /**
     * Getter for the latest known error states.
     */
    fun getErrors(): LiveData<Throwable>
    {
        return errorState
    }

    /**
     * Accessor for the latest known expanded/collapsed states.
     */
    fun getExpandedStates(): LiveData<Map<Int, Boolean>>
    {
        return expandedState
    }
}
