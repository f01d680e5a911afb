package com.valsaro.services.nameid

/**
 * A fragment shown in one of the main screen's tabs. The tab is asked for under two names
 * ([getTab], [getTabType]); a fragment overrides one of them and the other answers the same.
 */
interface TabFragmentInterface {
    fun getTab(): MainActivity.Tabs = getTabType()

    fun getTabType(): MainActivity.Tabs = getTab()

    /** Called when the fragment comes on screen (true) or leaves it (false). */
    fun setVisible(visible: Boolean)
}
