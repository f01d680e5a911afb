package com.valsaro.services.nameid.utility

/**
 * Told when the action of a list row was used, so that the row can be redrawn.
 */
interface RecyclerViewClickListener {
    fun onItemActionRefreshed(position: Int)
}
