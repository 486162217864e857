package com.ralrazo.aurora.account

import android.content.Intent
import android.os.Looper
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import caldav.CalDavHelper
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.activity.SettingCalendarsActivityAccount
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.database.event.data.EventBean
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The events the calendar shows on the day of [millis] (in the device's zone). */
fun eventsOnDayOf(millis: Long): List<EventBean> {
    val code = EventDataCenter.dateCodeOf(millis)
    return EventDataCenter.getCalendarMap(code, code, addTask = false)[code]?.schemes.orEmpty()
        .mapNotNull { it.eventData as? EventBean }
}

/**
 * Makes an event in the editor as a user does from a calendar: the editor opens on the calendar
 * [groupUniqueId] at [start], the title is typed and Done is tapped.
 */
fun makeEventInEditor(groupUniqueId: String, title: String, start: Long) {
    val intent = Intent(RuntimeEnvironment.getApplication(), EventEditActivity::class.java)
        .putExtra("group_sync_id", groupUniqueId)
        .putExtra("event_date_click", start)
    val editor = Robolectric.buildActivity(EventEditActivity::class.java, intent).setup().get()
    (editor.viewHolder!!.findView(R.id.event_edit_input) as EditText).setText(title)
    editor.viewHolder!!.findView(R.id.event_edit_done).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("the editor closes on Done", editor.isFinishing)
}

/**
 * Signs out on the account page [extras] open (as the calendars page's account row opens it): the
 * more menu's Sign out, confirmed; the page closes with result 100.
 */
fun signOutOnAccountPage(extras: Intent) {
    val intent = Intent(RuntimeEnvironment.getApplication(), SettingCalendarsActivityAccount::class.java).putExtras(extras)
    val page = Robolectric.buildActivity(SettingCalendarsActivityAccount::class.java, intent).setup().get()
    page.findViewById<View>(R.id.account_more).performClick()
    shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.sign_out).performClick()
    ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.dialog_confirm) != null }
        .findViewById<View>(R.id.dialog_confirm).performClick()
    assertEquals(100, shadowOf(page).resultCode)
}

/**
 * Sends the app's CalDAV requests (CalDavHelper's client) for each host of [ports] to that port on
 * this machine, over plain http, as if the host were there; [close] puts the client back.
 */
class LoopbackRoutes(private val ports: Map<String, Int>) : AutoCloseable {
    private val helper = CalDavHelper.getInstance()
    private val original: OkHttpClient = helper.client

    init {
        helper.client = original.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            val port = ports[request.url.host]
            if (port == null) {
                chain.proceed(request)
            } else {
                val url = request.url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }.build()
    }

    override fun close() {
        helper.client = original
    }
}

/** Answers every request of the app's CalDAV client 503, as a busy server does; [close] puts the client back. */
class ServerBusy : AutoCloseable {
    private val helper = CalDavHelper.getInstance()
    private val original: OkHttpClient = helper.client

    init {
        helper.client = original.newBuilder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503)
                .message("Service Unavailable").body("".toResponseBody()).build()
        }.build()
    }

    override fun close() {
        helper.client = original
    }
}

/** The button of the shown failure [dialog] that reads [label]. */
fun buttonReading(dialog: Dialog, label: String): View =
    listOf(R.id.dialog_confirm, R.id.dialog_cancel).map { dialog.findViewById<TextView>(it) }
        .first { it.visibility == View.VISIBLE && it.text.toString() == label }
