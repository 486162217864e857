package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.PrintEventGroup
import app.dialog.ListItem
import app.dialog.MultiSelectAdapter
import skin.SkinViewHolder
import app.recycler.ViewHelperHolder

class DrawerAdapter : MultiSelectAdapter() {
    /**
     * Maps each group to its last bound holder so an account row can update its groups' checkboxes
     * directly.
     */
    private val holders = HashMap<PrintEventGroup, ViewHelperHolder>()

    override fun getLayoutRes(position: Int): Int {
        return if (position == 0) {
            R.layout.drawer_item_group
        } else {
            R.layout.drawer_item_account
        }
    }

    /**
     * The view type is taken from the group type, while getLayoutRes receives this value as its
     * position, so 0 picks the group layout.
     */
    override fun getItemViewType(position: Int): Int {
        val dataKey = (getItem(position) as ListItem).getExtra("dataKey")
        return if ((dataKey as PrintEventGroup).type == "typeGroup") {
            0
        } else {
            1
        }
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        super.bindItem(holder, position)
        val skinHolder = SkinViewHolder(holder.itemView)
        val item = getItem(position) as ListItem
        val group = item.getExtra("dataKey") as PrintEventGroup
        // A recycled holder is unmapped from its earlier group so that each holder maps to the
        // group it currently shows.
        holders.values.remove(holder)
        holders[group] = holder
        when (group.type) {
            "typeGroup" -> {
                bindGroup(holder, group)
            }

            "typeAccount" -> {
                bindAccount(holder, group)
                skinHolder.setVisibleAt(R.id.drawer_item_arrow, false)
            }
        }

        if (item.desc.isNullOrEmpty()) {
            skinHolder.setTextResOrGoneAt(R.id.drawer_item_title, item.iconResId, item.title)
        } else {
            val title = if (item.title?.isNotEmpty() == true) {
                item.title
            } else {
                skinHolder.getString(item.iconResId)
            }!!
            // Titles longer than 30 characters are cut to 30 and given an ellipsis before the
            // description.
            if (title.length > MAX_COUNT + 22) {
                skinHolder.setTextOrGoneAt(R.id.drawer_item_title, title.substring(0, MAX_COUNT + 22) + "... ${item.desc}")
            } else {
                skinHolder.setTextOrGoneAt(R.id.drawer_item_title, "$title ${item.desc}")
            }
        }

        holder.setClickListener(holder.itemView) {
            itemClickListener?.onItemClick(item, position)
        }
    }

    private fun bindGroup(holder: ViewHelperHolder, group: PrintEventGroup) {
        holder.setClickListenerAt(R.id.drawer_item_cover) {
            holder.clickAt(R.id.drawer_item_checkbox)
        }

        SkinViewHolder.tintCheckbox(holder, R.id.drawer_item_checkbox, group.color)

        // The listener is cleared before setting the checked state so that rebinding does not fire
        // a change for the old group.
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)
        holder.setCheckedAt(R.id.drawer_item_checkbox, group.isChecked)
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { chk, isChecked ->
            group.isChecked = isChecked
            if (holders[group] == null) {
                holders[group] = holder
            }
        }
    }

    private fun bindAccount(holder: ViewHelperHolder, group: PrintEventGroup) {
        holder.setClickListenerAt(R.id.drawer_item_cover) {
            holder.clickAt(R.id.drawer_item_checkbox)
        }

        SkinViewHolder.tintCheckbox(holder, R.id.drawer_item_checkbox, group.color)

        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox, null)

        // The account checkbox shows checked only when every group of that account is checked;
        // with no groups it follows its own flag.
        val allGroup = (items as List<ListItem>).filter {
            (it.getExtra("dataKey") as PrintEventGroup).let {
                it.type == "typeGroup" && it.accountId == group.accountId
            }
        }
        val isChecked = if (allGroup.isEmpty()) {
            group.isChecked
        } else {
            allGroup.all {
                (it.getExtra("dataKey") as PrintEventGroup).isChecked
            }
        }
        holder.setCheckedAt(R.id.drawer_item_checkbox, isChecked)
        holder.setOnCheckedChangeListenerAt(R.id.drawer_item_checkbox) { chk, isChecked ->
            (items as List<ListItem>).forEach {
                (it.getExtra("dataKey") as PrintEventGroup?)?.let {
                    if (it.type == "typeGroup" && it.accountId == group.accountId) {
                        // Groups without a bound holder only have their flag set; bound ones
                        // are updated and rebound below.
                        if (holders[it] == null) it.isChecked = isChecked
                        holders[it]?.let { holder ->
                            if (it.isChecked != isChecked) {
                                it.isChecked = isChecked
                                if (holders[it] == null) {
                                    holders[it] = holder
                                }
                                // Rebinding refreshes the group's checkbox, and the listener is
                                // detached first so no change callback fires.
                                bindGroup(holder, it)
                            }
                        }
                    } else if (it.groupId == group.accountId && it.accountId == group.accountId) {
                        holders[it]?.let { holder ->
                            if (it.isChecked != isChecked) {
                                it.isChecked = isChecked
                                if (holders[it] == null) {
                                    holders[it] = holder
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val MAX_COUNT = 8
    }
}
