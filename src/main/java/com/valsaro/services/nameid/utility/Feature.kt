package com.valsaro.services.nameid.utility

/**
 * The app's paid features, and whether the account has them.
 */
enum class Feature {
    /** Blocking calls by category, which needs a usable subscription (trial or premium). */
    CATEGORY_BLOCK;

    val isOwned: Boolean
        get() = SubscriptionHelper.getInstance().isCurrentStateUsable
}
