/*
 * Declares the contract for a search screen split into Model and View roles, plus the small value
 * types passed between them. Model validates and runs local and remote searches, keeps recent
 * searches and filters, and returns RxJava Observables. View switches loading, empty, progress and
 * result displays, and emits query changes. Goal is passed into searchRemote and filterResponse.
 */
package com.valsaro.services.nameid.ui.search

import com.valsaro.services.nameid.manage.Manage
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.SearchItem
import com.valsaro.services.nameid.utility.SearchHelper
import io.reactivex.Observable

object NameIDSearch {
    enum class Goal {
        Add, Detail
    }

    interface Model {
        fun isValidQuery(query: String): Boolean
        fun isSearchAllowed(): Boolean
        fun normalizeNumber(number: String): String
        /**
         * lookupCaller returns a nullable Observable, so callers must handle null before
         * subscribing.
         */
        fun lookupCaller(number: String): Observable<Caller>?
        fun isNetworkAvailable(): Boolean
        fun loadCallerDetails(number: String): CallerDetailsData
        fun hasPendingRequest(): Boolean
        /**
         * The Boolean is nullable, so null is a third result, separate from true and false, and
         * callers must check for it.
         */
        fun getLastSearchResult(): Boolean?
        fun getRecentSearches(): Observable<SearchHelper.SearchResponse>

        fun deleteRecentSearch(query: String): Unit
        fun saveRecentSearch(query: String): Unit
        fun saveSearchItems(page: Manage.PNBTab, items: List<SearchItem>): Unit
        fun searchRemote(query: String, goal: Goal): Observable<SearchHelper.SearchResponse>
        /**
         * searchLocal and searchByTab accept a null page, while saveSearchItems requires one.
         */
        fun searchLocal(page: Manage.PNBTab?, query: String): Observable<SearchHelper.SearchResponse>
        fun filterResponse(response: SearchHelper.SearchResponse, isDetailMode: Boolean, goal: Goal): SearchHelper.SearchResponse
        fun searchByTab(tab: Manage.PNBTab?): Observable<SearchHelper.SearchResponse>
        fun updateFilters(query: String, localSources: Array<String>, remoteSources: Array<String>)
    }

    interface View {
        fun isKeyboardVisible(): Boolean
        fun setProgressVisible(visibility: Boolean): Unit
        fun setFabVisible(visibility: Boolean): Unit
        fun showLoading(): Unit
        fun hideLoading(): Unit
        fun showEmptyState(): Unit
        fun hideEmptyState(): Unit
        fun setSearchEnabled(enabled: Boolean): Unit
        fun showNoNetwork(): Unit
        fun showResults(items: List<SearchItem>): Unit
        fun openDetails(): Unit
        fun showAddContact(): Unit
        fun setSearchText(query: String): Unit
        fun clearSearch(): Unit
        fun isDetailMode(): Boolean
        fun observeQueryChanges(): Observable<Query>
        /**
         * Both binders return an Observable of the same item type as the source, so they can be
         * placed inside a stream chain without changing what it emits.
         */
        fun<T> bindLifecycle(source : Observable<T>) : Observable<T>
        fun<T> bindUntilDestroy(source : Observable<T>) : Observable<T>
        fun finishActivity(): Unit
        fun isSearchExpanded(): Boolean
        fun showMessage(msg: String)
        fun subscribeToCallerUpdates(observable: Observable<Pair<Caller, Long>>)
        fun resetSearch()
        fun showDefaultView()
        fun hideSearchView()
        fun isEmptyStateShown(): Boolean
    }

    /**
     * Pairs the query text with a submit flag, so the single observeQueryChanges stream carries
     * both edits and submissions.
     */
    data class Query(val text: String, val submit: Boolean)
    interface OnSearchExpandListener {
        fun onSearchExpanded()
        fun onSearchCollapsed()
    }

    data class ManageFabSearchInfo(val page: Manage.PNBTab, val type: Manage.ActivityType, val goal: Goal)

    interface AdapterClickListener {
        fun onItemClick(item: SearchItem)
    }
}
