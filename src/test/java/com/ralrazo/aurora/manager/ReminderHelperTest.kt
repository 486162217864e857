/*
 * Checks ReminderHelper.getQaList, which builds a help page's rows from a page number and a map of
 * expanded categories. Articles inside a collapsed category are left out. An expanded category's
 * articles follow in a fixed order, with the last one flagged as last.
 */
package com.ralrazo.aurora.manager

import com.ralrazo.aurora.model.QAModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The help list: grouped articles whose children show only under an expanded category.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReminderHelperTest {

    @Test
    fun widgetPageListsTopLevelWidgetArticles() {
        // Page 1 with nothing expanded; filterIsInstance keeps only article rows.
        val models = ReminderHelper.getQaList(1, emptyMap()).filterIsInstance<QAModel>()
        val add = models.first { it.type == "widgetAdd" }
        // No category means the article sits at the top level.
        assertNull(add.category)
        assertFalse(add.isLast)
    }

    @Test
    fun expandedNotificationGroupEndsWithItsLastChild() {
        // With an empty map every category counts as collapsed.
        val collapsed = ReminderHelper.getQaList(0, emptyMap()).filterIsInstance<QAModel>()
        assertTrue(collapsed.none { it.category == "cNotification" })

        // Only the category mapped to true is expanded.
        val expanded = ReminderHelper.getQaList(0, mapOf("cNotification" to true)).filterIsInstance<QAModel>()
        val children = expanded.filter { it.category == "cNotification" }
        assertEquals(listOf("notification", "alarm", "customReminder"), children.map { it.type })
        // Only the group's final child is flagged as last.
        assertTrue(children.last().isLast)
        // The custom reminder walks through numbered steps.
        assertTrue(children.last().sortNum)
        // The custom reminder carries four steps.
        assertEquals(4, children.last().stepList?.size)
    }
}
