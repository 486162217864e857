package app.adapter

import android.graphics.Paint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.calendar.date.CalendarDates
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.fragment.DayViewFragment
import com.ralrazo.aurora.utils.DateFormatUtils
import font.FontUtils
import intent.DensityUtils
import java.lang.ref.WeakReference
import java.util.Calendar

class DayPagerAdapter(
    private val activity: FragmentActivity,
    private val baseTimeMillis: Long
) : FragmentStateAdapter(activity) {
    /**
     * 31 days, centred on baseTimeMillis: index LOOKAHEAD is the base day, index 0 is 15 days
     * before it.
     */
    private val dayMillis = LongArray(2 * LOOKAHEAD + 1) { index ->
        val offset = index - LOOKAHEAD
        Calendar.getInstance().apply {
            timeInMillis = baseTimeMillis
            // Adds calendar days rather than 24-hour spans, so the time of day holds across DST
            // changes.
            add(Calendar.DAY_OF_YEAR, offset)
        }.timeInMillis
    }
    /**
     * The width is measured once, from a full date with year at 12dp roboto_medium, and every page
     * gets it, so all time columns line up.
     */
    private val timeWidth = Paint().run {
        val text = CalendarDates.formatDate(baseTimeMillis, DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, showDay = true, abbreviateMonth = true))
        textSize = DensityUtils.dpToPx(12f)
        typeface = FontUtils.getFont(activity, R.font.roboto_medium)
        measureText(text).toInt()
    }
    private val fragmentRefs = mutableMapOf<Int, WeakReference<DayViewFragment>>()

    companion object {
        const val LOOKAHEAD = 15
    }

    val baseTime: Long
        get() = baseTimeMillis

    fun getDayMillis(position: Int) = dayMillis[position]
    /**
     * Item ids are the day millis, which are distinct for each position, so FragmentStateAdapter
     * can match a restored fragment to its day.
     */
    override fun containsItem(itemId: Long) = itemId in dayMillis

    override fun createFragment(position: Int): Fragment {
        val fragment = DayViewFragment()
        fragment.arguments = Bundle().apply {
            putLong("dayMill", getDayMillis(position))
            putInt("timeWidth", timeWidth)
        }
        fragmentRefs[position] = WeakReference(fragment)
        fragment.onDismissCallback = {
            removeFragmentRef(position, fragment)
        }
        return fragment
    }

    fun getFragmentAt(position: Int): DayViewFragment? {
        if (position !in 0 until itemCount) return null
        val cachedFragment = fragmentRefs[position]?.get()
        if (cachedFragment != null) {
            return cachedFragment
        }
        // "f" plus the item id is the tag FragmentStateAdapter gives its fragments; it is used
        // when the weak reference is gone, for example after a restore.
        val fragmentTag = "f${getItemId(position)}"
        return activity.supportFragmentManager.findFragmentByTag(fragmentTag) as? DayViewFragment
    }

    override fun getItemCount() = 1 + 2 * LOOKAHEAD
    override fun getItemId(position: Int) = getDayMillis(position)

    private fun removeFragmentRef(position: Int, fragment: DayViewFragment) {
        // Drops the entry only if it still points at this fragment, so a release arriving late
        // never clears a newer fragment at the same position.
        val currentRef = fragmentRefs[position]?.get()
        if (currentRef == fragment) {
            fragmentRefs.remove(position)
        }
    }
}
