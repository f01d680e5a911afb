/*
 * Shows the call list of an activity filter and tracks which single row is expanded, together with
 * the caller setting marked in that row's quick actions. The rows come in through setItems, and a
 * tap is reported by position through the constructor callbacks. The caller then answers with
 * toggleItem, refreshItemActions or collapseAll, and these change expandedPosition and
 * expandedAction. onBindViewHolder reads those two fields, so any other row always binds with no
 * setting marked.
 */
package com.valsaro.services.nameid.activity

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.services.R
import com.valsaro.services.databinding.RecentListItemBinding
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallActivity
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.utility.ManageDialog
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * The calls of an activity filter, one recent_list_item each. A tap on a row runs [action], which
 * expands it (one row at a time) to its quick actions: block, allow, report and more (the popup
 * menu); each reports the row's position.
 */
class ActivityRecyclerViewAdapter(
    private val action: (Int) -> Unit,
    private val onBlockClickListener: (Int) -> Unit,
    private val onAllowClickListener: (Int) -> Unit,
    private val onReportClickListener: (Int) -> Unit,
    private val onMenuClickListener: (Int) -> Unit
) : RecyclerView.Adapter<ActivityRecyclerViewAdapter.ViewHolder>() {

    private var items: List<ActivityItem> = emptyList()
    /**
     * NO_POSITION means that no row is expanded.
     */
    private var expandedPosition = RecyclerView.NO_POSITION
    /**
     * This is the setting marked in the expanded row only, kept so that the row shows it again
     * when it is rebound.
     */
    private var expandedAction = CallerSetting.Action.NONE.value

    /** The popup menu opened for a row; it closes when the rows collapse. */
    var actionMenu: PopupWindow? = null

    /** Whether the server has no older calls to page in. */
    var allItemsRetrieved = false
        private set

    inner class ViewHolder(val binding: RecentListItemBinding) : WidgetUtils.GenericViewHolder(binding.root),
        ManageDialog.ManageButtonDebouncer {
        /**
         * These views are held because onLock, onUnLock and getAnchorView use them after
         * construction.
         */
        private val block: View = binding.root.findViewById(R.id.quick_action_block_button)
        private val allow: View = binding.root.findViewById(R.id.quick_action_allow_button)
        private val more: View = binding.root.findViewById(R.id.recent_item_more_button)

        init {
            // Each listener reads adapterPosition when the tap happens, not when the row is bound,
            // so a row that has moved reports its current position.
            binding.root.findViewById<View>(R.id.recent_item_constraint_layout).setOnClickListener { action(adapterPosition) }
            block.setOnClickListener { onBlockClickListener(adapterPosition) }
            allow.setOnClickListener { onAllowClickListener(adapterPosition) }
            binding.root.findViewById<View>(R.id.quick_action_report_button)
                .setOnClickListener { onReportClickListener(adapterPosition) }
            binding.root.findViewById<View>(R.id.quick_action_overflow_button)
                .setOnClickListener { onMenuClickListener(adapterPosition) }
            // The more button and the overflow button both call the same menu callback.
            more.setOnClickListener { onMenuClickListener(adapterPosition) }
        }

        /**
         * The more button is the anchor view this holder gives the debouncer interface.
         */
        override fun getAnchorView(): View = more

        /** Marks which of block and allow is the caller's setting. */
        fun showAction(action: Int) {
            val blocked = action == CallerSetting.Action.BLOCKED.value
            val allowed = action == CallerSetting.Action.APPROVED.value
            binding.quickActionBlockIcon.isSelected = blocked
            binding.quickActionBlockTitle.isSelected = blocked
            binding.quickActionAllowIcon.isSelected = allowed
            binding.quickActionAllowTitle.isSelected = allowed
        }

        /**
         * Only block and allow are disabled. Report and the menu buttons stay usable while a
         * change is locked.
         */
        override fun onLock() {
            block.isEnabled = false
            allow.isEnabled = false
        }

        override fun onUnLock() {
            block.isEnabled = true
            allow.isEnabled = true
        }
    }

    fun setItems(newItems: List<CallActivity>?) {
        // A null list is treated as empty. The expanded row is reset because its old position may
        // point to a different call.
        items = newItems.orEmpty().map { it.toActivityItem() }
        expandedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ActivityItem? = items.getOrNull(position)

    fun setAllItemsRetrieved(retrieved: Boolean) {
        allItemsRetrieved = retrieved
    }

    fun collapseAll() {
        actionMenu?.dismiss()
        // No row is redrawn here. The expanded row collapses the next time it is bound.
        expandedPosition = RecyclerView.NO_POSITION
    }

    /** Expands the row at [position] with the caller's [action] marked, or collapses it when it was expanded. */
    fun toggleItem(position: Int, recyclerView: RecyclerView, action: Int) {
        val previous = expandedPosition
        // For example, with row 2 expanded, a tap on 5 redraws row 2 collapsed and row 5 expanded.
        // A second tap on 5 sets NO_POSITION, and row 5 is redrawn collapsed.
        expandedPosition = if (previous == position) RecyclerView.NO_POSITION else position
        // This is stored even when the row collapses, and it is read only once some row is
        // expanded.
        expandedAction = action
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        notifyItemChanged(position)
        recyclerView.scrollToPosition(position)
    }

    /** Shows the caller's [action] on the row at [position] once its setting changed. */
    fun refreshItemActions(position: Int, recyclerView: RecyclerView, action: Int) {
        // The visible holder is updated directly without a rebind. A row that is off screen gets
        // no holder, so it is left unchanged.
        if (position == expandedPosition) expandedAction = action
        (recyclerView.findViewHolderForAdapterPosition(position) as ViewHolder?)?.showAction(action)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(RecentListItemBinding.inflate(LayoutInflater.from(parent.context)).also {
            // The row is inflated without a parent, so it gets no layout params of its own. These
            // make it fill the width and wrap its height.
            it.root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding
        val context = binding.root.context
        val number = item.getDisplayNumber("")
        // The name falls back to the number, then to the unknown-caller text. For example, a blank
        // name with an empty number shows the unknown-caller text.
        binding.nameText.text = item.displayName?.takeIf { it.isNotBlank() } ?: number.ifEmpty {
            context.getString(R.string.general_unknown_caller)
        }
        binding.typeText.text = number
        // Calls from today show only the time, and older calls show only the date.
        binding.timeText.text = DateUtils.formatDateTime(context, item.date.time,
            if (DateUtils.isToday(item.date.time)) DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE)
        val typeIcon = when (CallType.fromValue(item.type)) {
            CallType.BLOCKED -> R.drawable.ic_card_block_list
            CallType.VOICEMAIL -> R.drawable.ic_card_voicemail
            CallType.APPROVED -> R.drawable.ic_illustrations_love
            else -> 0
        }
        binding.recentItemTypeImage.setImageResource(typeIcon)
        binding.reportedFlagContainer.visibility = if (item.isReported) View.VISIBLE else View.GONE

        val expanded = position == expandedPosition
        binding.setExpanded(expanded)
        binding.expandedQuickActionTray.visibility = if (expanded) View.VISIBLE else View.GONE
        // The separator always follows the tray's visibility.
        binding.expandedQuickActionTraySeparator.visibility = binding.expandedQuickActionTray.visibility
        holder.showAction(if (expanded) expandedAction else CallerSetting.Action.NONE.value)
        // The expanded state is applied now rather than on the next frame, so the row is measured
        // at its new size.
        binding.executePendingBindings()
    }
}
