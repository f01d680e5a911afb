package com.valsaro.services.nameid.utility

/**
 * Search helpers of the search screen (NameIDSearch).
 */
object SearchHelper {
    /** The answer of one search; the search screen's model fills it. */
    class SearchResponse
}
