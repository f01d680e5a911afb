package com.valsaro.services.nameid.utility

/**
 * Answers which build this is, from the build type and flavor names of [BuildConfigWrapper].
 */
class BuildUtils(private val buildConfig: BuildConfigWrapper = BuildConfigWrapper()) {

    private fun typeHas(word: String) = buildConfig.buildType.contains(word, ignoreCase = true) ||
            buildConfig.flavor.contains(word, ignoreCase = true)

    fun isDebugBuild(): Boolean = typeHas("debug")

    fun isDevBuild(): Boolean = typeHas("dev")

    fun isQaBuild(): Boolean = typeHas("qa")

    fun isBetaBuild(): Boolean = typeHas("beta")

    /** Builds that talk to the mock MATA server instead of the live one. */
    fun isMockMataBuild(): Boolean = typeHas("mock")

    fun isMetroBuild(): Boolean = buildConfig.flavor.equals("metro", ignoreCase = true)

    fun isMetro(): Boolean = isMetroBuild()

    fun isMagentaBuild(): Boolean = buildConfig.flavor.equals("magenta", ignoreCase = true)

    /** A build for one of the brands the app is made for (Magenta, Metro). */
    fun isSupported(): Boolean = isMagentaBuild() || isMetroBuild()

    /** The Metro build's own feature: a held subscription gets the Metro pending dialog. */
    fun canUseBuildFeature(): Boolean = isMetroBuild()
}
