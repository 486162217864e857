/*
 * Lists the messages the DAO returns in a Compose list, held in one state value that onResume and
 * delete reload from the database. Tapping a row marks it read and saves it before starting its
 * page. Returning to this page runs onResume, and the reload there shows the row as read. Deleting
 * sets a flag on the message and saves it rather than removing it, then reloads. Each row takes
 * its icon, title and description from MessageManager by message type.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.ui.topbar.CommonTopBar
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor as StatusBarStyle
import com.ralrazo.aurora.database.AppDatabase
import com.ralrazo.aurora.database.message.NotifyMessageNewModel
import com.ralrazo.aurora.manager.MessageManager
import app.theme.CalendarTheme as AppThemeComposeContent
import app.theme.LocalSkinColors as LocalAppColors

/**
 * The message centre: the stored messages, newest first. A message opens its page
 * (MessageDetailActivity, or for types 1 and 2 MessageNotificationPageActivity and
 * NotificationHelpActivity) and is then read; its delete button takes it off the list.
 */
class NotifyMessageActivity : BaseActivity() {

    /**
     * Assigning a new list here recomposes the screen; open and delete change a message in place,
     * which on its own does not.
     */
    private val messages = mutableStateOf(listOf<NotifyMessageNewModel>())

    /**
     * Looked up from AppDatabase on each use rather than kept in a field.
     */
    private val dao get() = AppDatabase.getInstance().notifyMessageNewDao()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppThemeComposeContent(skinEntry) {
                StatusBarStyle(!skinEntry.light)
                Scaffold(topBar = {
                    CommonTopBar(titleRes = R.string.message_center, onNavClick = { finish() })
                }, containerColor = LocalAppColors.current.background) { paddingValues ->
                    BoxWithConstraints(Modifier.padding(paddingValues).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                        // With an empty list the placeholder content is shown instead of the
                        // LazyColumn.
                        if (messages.value.isEmpty()) {
                            NotifyMessageComposables.noMessagesContent(this)
                        } else {
                            LazyColumn(Modifier.fillMaxSize()) {
                                // Rows are keyed by NotifyKey.Message(it).key; LazyColumn requires
                                // these keys to be distinct across the list.
                                items(messages.value, key = { NotifyKey.Message(it).key }) { message ->
                                    MessageRow(message)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Coming back from a message's page shows it read. */
    override fun onResume() {
        super.onResume()
        // Reloading here picks up the read state that open saved before leaving, and any other
        // change made while the page was away.
        messages.value = dao.getMessages()
    }

    @androidx.compose.runtime.Composable
    private fun MessageRow(message: NotifyMessageNewModel) {
        // The look of a row depends only on its messageType, not on anything else stored in the
        // message.
        val info = MessageManager.getMessageModel(message.messageType)
        Row(
            Modifier.fillMaxWidth().clickable { open(message) }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painterResource(info.iconRes), contentDescription = null, modifier = Modifier.size(40.dp))
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                // The title stays bold until the message has been opened once.
                Text(
                    stringResource(info.titleRes),
                    style = AppTypography.bodyMedium,
                    fontWeight = if (message.isRead) FontWeight.Normal else FontWeight.Bold,
                    color = LocalAppColors.current.text()
                )
                // The description is cut to two lines and drawn at 54% alpha of the text colour.
                Text(
                    stringResource(info.descRes),
                    style = AppTypography.bodyMedium,
                    maxLines = 2,
                    color = LocalAppColors.current.text().copy(alpha = 0.54f)
                )
            }
            // Only the button takes the delete; a tap elsewhere on the row goes to open.
            TextButton(onClick = { delete(message) }, content = { NotifyMessageComposables.deleteButtonContent() })
        }
    }

    private fun open(message: NotifyMessageNewModel) {
        // Only the first opening writes to the database, so readTime keeps the time of that first
        // opening.
        if (!message.isRead) {
            message.isRead = true
            message.readTime = System.currentTimeMillis()
            dao.updateMessage(message)
        }
        // Notifications off (1) and missed reminders (2) have their own pages.
        val page = when (message.messageType) {
            1 -> MessageNotificationPageActivity::class.java
            2 -> NotificationHelpActivity::class.java
            else -> MessageDetailActivity::class.java
        }
        // The page receives only the type under "message_type"; nothing else identifies the
        // message.
        startActivity(Intent(this, page).putExtra("message_type", message.messageType))
    }

    private fun delete(message: NotifyMessageNewModel) {
        // The row is flagged and saved rather than removed from the database.
        message.isDelete = true
        dao.updateMessage(message)
        // The list is reloaded at once because delete does not leave the page, so onResume will
        // not run.
        messages.value = dao.getMessages()
    }
}
