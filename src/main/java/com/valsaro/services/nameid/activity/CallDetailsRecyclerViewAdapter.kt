/*
 * Binds a plain TextView to each call, showing its date and time for the current locale, with no
 * tap handling. setItems replaces the whole list and redraws all rows, and the list order is kept
 * as given.
 */
package com.valsaro.services.nameid.activity

import android.text.format.DateUtils
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable

/**
 * The recent calls of one caller on the caller details page, newest first as given: the date and
 * time of each.
 */
class CallDetailsRecyclerViewAdapter(private var items: List<RecentActivityDisplayable>) :
    RecyclerView.Adapter<CallDetailsRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setItems(items: List<RecentActivityDisplayable>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val date = items[position].date
        // Both date and time are shown, because several calls can fall on the same day.
        holder.text.text = DateUtils.formatDateTime(holder.text.context, date.time,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
    }
}
