/*
 * Lists each banner a page can show, with NONE meaning no banner.
 */
package com.valsaro.services.nameid.domain.usecase.banner

enum class BannerState {
    NONE,
    PENDING_TRIAL,
    PENDING_SUBSCRIPTION,
    TRIAL_DAYS_LEFT,
    UPGRADE,
    PERMISSION,
    INVALID,
    DISCOVER
}
