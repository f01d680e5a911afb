package com.valsaro.services.nameid.utility

/** The brand a build and its customer belong to; it picks the URLs of [UriProvider]. */
enum class Brand { Magenta, XP, Metro }
