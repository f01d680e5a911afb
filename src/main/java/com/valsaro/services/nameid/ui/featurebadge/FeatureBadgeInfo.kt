/*
 * Holds badge counts for each subsection and adds them up for each top-level section. Every
 * section maps to a fixed set of subsections, and a section's count is the sum of its subsections'
 * counts. A subsection with no entry in the map counts as zero.
 */
package com.valsaro.services.nameid.ui.featurebadge

class FeatureBadgeInfo(
    private val subsectionBadgeCount: Map<SubSection, Int> = emptyMap()
) {
    enum class Section {
        SCAM_BLOCK, ACTIVITY, MANAGE, SETTINGS
    }

    enum class SubSection {
        VBC
    }

    private val activitySubSections: Set<SubSection> = emptySet()
    private val scamBlockSubSections: Set<SubSection> = emptySet()
    private val manageSubSections: Set<SubSection> = emptySet()
    private val settingsSubSections: Set<SubSection> = setOf(SubSection.VBC)

    /**
     * Example: with a map of {VBC=1}, SETTINGS sums its one subsection to 1. The other three
     * sections sum over empty sets, giving 0.
     */
    fun sectionBadgeCount(section: Section): Int = when (section) {
        Section.SCAM_BLOCK -> scamBlockSubSections
        Section.ACTIVITY -> activitySubSections
        Section.MANAGE -> manageSubSections
        Section.SETTINGS -> settingsSubSections
    }
            .sumOf { subSectionBadgeCount(it) }

    fun subSectionBadgeCount(subSection: SubSection) =
        subsectionBadgeCount[subSection] ?: 0

    override fun toString() = "FeatureBadgeInfo: \n" +
            "\tVBC -> ${subSectionBadgeCount(SubSection.VBC)} \n"
}
