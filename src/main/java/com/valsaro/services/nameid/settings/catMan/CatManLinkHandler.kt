/*
 * Callback for the learn-more link that CatManFragment binds as linkHandler.
 */
package com.valsaro.services.nameid.settings.catMan

interface CatManLinkHandler {
    fun onLearnMoreClicked()
}
