package com.valsaro.services.nameid.utility

/**
 * Formats this number as a tel: URI.
 */
fun String.toTelUri(): String = "tel:$this"
