package com.ralrazo.aurora.compose

sealed interface AgendaItem {
    val key: String

    data class EventEntry(
        override val key: String,
        val title: String,
        val start: String,
        val time: String,
        val description: String,
        val contactType: String,
        val color: Int,
        val birthday: Boolean,
        val icons: List<Int>,
        val task: Boolean,
        val completed: Boolean,
        val selected: Boolean,
    ) : AgendaItem

    data class MoonItem(
        val image: Int,
        val text: String,
    ) : AgendaItem {
        /**
         * Every Moon row shares the fixed key "moon", so a list should hold at most one, or keyed
         * lists see duplicate keys.
         */
        override val key: String = "moon"
    }

    data class TaskHeaderItem(
        val hasEvents: Boolean,
    ) : AgendaItem {
        /**
         * Fixed key, so at most one task header per list.
         */
        override val key: String = "task_header"
    }
}
