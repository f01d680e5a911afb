package com.valsaro.services.nameid.model

/**
 * One row of search results. The search screen's model fills it; nothing reads a field of it yet.
 */
class SearchItem
