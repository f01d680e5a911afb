package com.valsaro.services.nameid.utility

/**
 * The carrier brands the app is built and shown for.
 */
enum class Brand {
    Magenta,
    XP,
    Metro
}
