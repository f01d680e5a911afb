/*
 * Maps the brand from BrandProvider.resolveBrand() to customer-facing web links and phone numbers,
 * resolving the brand again on every brand-dependent call instead of caching it. Magenta and XP
 * share most links while Metro has its own, and several getters return fixed values whatever the
 * brand. Tel URIs are built by prefixing a number through the toTelUri extension.
 */
package com.valsaro.services.nameid.utility

import android.content.Context

/**
 * Centralized provider for URIs and phone numbers based on the resolved brand.
 */
class UriProvider(private val brandProvider: BrandProvider = BrandProvider()) {

    /**
     * Returns the same fixed value as getSupportNumber, getShortCode and getCareNumber, but each
     * is a separate literal, so changing one leaves the others unchanged.
     */
    fun getCustomerCareNumber(): String = "611"

    /**
     * Built from getSupportNumber, so "611" becomes "tel:611".
     */
    fun getSupportTelUri(): String = getSupportNumber().toTelUri()

    /**
     * Each of these when expressions has no else branch, so adding a Brand value stops compilation
     * until every getter gets a branch for it.
     */
    fun getScamShieldAppUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/apps/scam-shield-app"
            Brand.Metro -> "https://www.carrier-two.example/scam-shield-app"
        }

    /**
     * Magenta and XP share one link with brand=Magenta, while Metro's link carries a different
     * brand value and a different origin_url package id.
     */
    fun getDnsUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/dns?brand=Magenta&site=NoSell_App&origin_url=com.valsaro.services.nameid"
            Brand.Metro -> "https://www.carrier-one.example/dns?brand=MbyT&site=NoSell_App&origin_url=com.privacystar.android.metro"
        }

    fun getTermsOfUseUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/responsibility/legal/scam-shield-app-terms-of-use"
            Brand.Metro -> "https://www.carrier-two.example/scam-shield-app-terms-of-use"
        }

    fun getSupportUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://support.carrier-one.example/"
            Brand.Metro -> "https://support.carrier-two.example/"
        }

    fun getStoreLocatorUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/store-locator"
            Brand.Metro -> "https://www.carrier-two.example/storelocator"
        }

    fun getScamShieldPhoneNumber(): String =
        when (brandProvider.resolveBrand()) {
            // Unlike the shared-link getters, each brand gets its own number here.
            Brand.Magenta -> "18005550100"
            Brand.XP -> "18005550101"
            Brand.Metro -> "18005550102"
        }

    fun getSupportNumber(): String = "611"

    fun getSupportRequestUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://support.carrier-one.example/hc/en-us/requests/new"
            Brand.Metro -> "https://support.carrier-two.example/hc/en-us/requests/new"
        }

    fun getShortCode(): String = "611"

    fun getMyAccountUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta -> "https://my.carrier-one.example"
            // XP's account link points to a different host from Magenta's, although the two brands
            // share every other link in this class.
            Brand.XP -> "https://carrier-three.example/login"
            Brand.Metro -> "https://www.carrier-two.example/my-account"
        }

    fun getCareNumber(): String = "611"

    fun getCustomerCareTelUri(): String = getCustomerCareNumber().toTelUri()

    fun getScamShieldUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/customers/scam-shield"
            Brand.Metro -> "https://www.carrier-two.example/scam-shield"
        }

    /**
     * Returns the same link as getScamShieldAppUrl for every brand.
     */
    fun getScamShieldAppLinkUrl(): String =
        when (brandProvider.resolveBrand()) {
            Brand.Magenta,
            Brand.XP -> "https://www.carrier-one.example/apps/scam-shield-app"
            Brand.Metro -> "https://www.carrier-two.example/scam-shield-app"
        }

    fun getPlayStoreUrl(context: Context): String {
        val packageName = context.packageName
        // Puts the running app's package name in the id query parameter, and the elvis fallback
        // gives an empty id only if the platform returns null.
        return "https://play.google.com/store/apps/details?id=${packageName ?: ""}"
    }

    /**
     * This getter and the two after it ignore the brand and return the same link for every brand.
     */
    fun getPrivacyCenterUrl(): String = "https://www.carrier-one.example/privacy-center"

    fun getPrivacyPolicyUrl(): String = "https://www.carrier-one.example/privacy-center/our-practices/privacy-policy"

    fun getSmsSpamUrl(): String = "https://www.carrier-one.example/privacy-center/education-and-resources/sms-spam"
}
