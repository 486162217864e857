package com.ralrazo.aurora.activity

import com.ralrazo.aurora.database.message.NotifyMessageNewModel

interface NotifyKey {
    val key: String

    /**
     * Both states share one key per flag, so any two Category items with the same viewed value get
     * the same key.
     */
    data class Category(val viewed: Boolean) : NotifyKey {
        override val key = if (viewed) "category_viewed" else "category_new"
    }

    data class Message(val model: NotifyMessageNewModel) : NotifyKey {
        /**
         * Keyed by message type only, so two messages of the same type produce equal keys.
         */
        override val key = "message_${model.messageType}"
    }

    data object EmptyUnread : NotifyKey {
        override val key = "empty_unread"
    }

    data object Feedback : NotifyKey {
        override val key = "feedback"
    }
}
