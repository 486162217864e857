package quickadd

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.CalendarLinkRouter
import com.ralrazo.aurora.shortcut.QuickAddShortcutReceiver
import intent.PendingIntentFlags

/**
 * The quick-add shortcuts of the widget gallery: home-screen icons that open the event, task or
 * note editor straight away. A shortcut is a calendarpage link marked from_shortcut, pinned
 * through the launcher; the launcher's confirmation reaches QuickAddShortcutReceiver.
 */
object QuickAddManager {

    private val items = listOf(
        QuickAddItem("quick_add_event", "event_create", R.drawable.birthday_ic_add_event, R.string.general_event),
        QuickAddItem("quick_add_task", "task_create", R.drawable.ic_task_view_all, R.string.general_task),
        QuickAddItem("quick_add_note", "memo_create", R.drawable.pro_feature_normal_pic_memo, R.string.general_notes),
    )

    /** The gallery shows the quick-add row only when the launcher can pin shortcuts. */
    @JvmStatic
    fun isQuickAddEnabled(context: Context): Boolean = ShortcutManagerCompat.isRequestPinShortcutSupported(context)

    @JvmStatic
    fun getItems(): List<QuickAddItem> = items

    /** Asks the launcher to pin the item's shortcut; false when it cannot. */
    @JvmStatic
    fun onItemSelected(context: Context, item: QuickAddItem): Boolean {
        if (!isQuickAddEnabled(context)) return false
        val bundle = Bundle()
        bundle.putBoolean("from_shortcut", true)
        val link = CalendarLinkRouter.buildSplashUri(bundle, item.path)
        val intent = Intent(Intent.ACTION_VIEW, link).setPackage(context.packageName)
        val shortcut = ShortcutInfoCompat.Builder(context, item.key)
            .setShortLabel(context.getString(item.titleRes))
            .setIcon(IconCompat.createWithResource(context, item.iconRes))
            .setIntent(intent)
            .build()
        val callback = PendingIntent.getBroadcast(
            context, item.key.hashCode(), Intent(context, QuickAddShortcutReceiver::class.java), PendingIntentFlags.flags()
        )
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback.intentSender)
    }
}
