/*
 * Picks a Brand from the build type and, on Magenta builds, the subscription state.
 */
package com.valsaro.services.nameid.utility

class BrandProvider(
    private val buildUtils: BuildUtils = BuildUtils()
) {

    /**
     * Magenta builds are checked first, so a build that reports both Magenta and Metro resolves to
     * XP or Magenta. Only XP customers on Magenta builds get XP.
     */
    fun resolveBrand() =
        if (buildUtils.isMagentaBuild()) {
            val isXpCustomer = SubscriptionHelper.isSprintXpCustomer()
            if (isXpCustomer) {
                Brand.XP
            } else {
                Brand.Magenta
            }
        } else if (buildUtils.isMetroBuild()) {
            Brand.Metro
        } else {
            // Brand.Magenta is the fallback
            Brand.Magenta
        }
}
