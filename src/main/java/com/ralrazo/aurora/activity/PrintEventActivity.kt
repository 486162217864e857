package com.ralrazo.aurora.activity

import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.view.View.MeasureSpec
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.editor.print.Printer
import com.ralrazo.aurora.print.PrintDayView
import com.ralrazo.aurora.print.PrintMonthView
import app.calendar.view.CalendarViewController
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Settings > Export print: the month laid out as a printed A4 page, with the previous and next
 * month one tap away. Print draws the page, then each printed day with timed events as an hour
 * grid on a page of its own, into a PDF under cacheDir and hands it to the system print dialog.
 */
class PrintEventActivity : BaseActivity() {

    private lateinit var monthView: PrintMonthView
    private lateinit var titleView: TextView
    private var year = 0
    // 1-based, as PrintMonthView and CalendarUtils take it.
    private var month = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_event)
        monthView = findViewById(R.id.print_month_view)
        titleView = findViewById(R.id.print_month_title)
        val today = java.util.Calendar.getInstance()
        year = today.get(java.util.Calendar.YEAR)
        month = today.get(java.util.Calendar.MONTH) + 1
        findViewById<android.view.View>(R.id.print_prev_month).setOnClickListener { moveMonth(-1) }
        findViewById<android.view.View>(R.id.print_next_month).setOnClickListener { moveMonth(1) }
        findViewById<android.view.View>(R.id.print_button).setOnClickListener { print() }
        // The row height follows the view's width, so the month is shown once it is laid out.
        monthView.post { showMonth() }
    }

    private fun moveMonth(delta: Int) {
        val total = year * 12 + (month - 1) + delta
        year = total / 12
        month = total % 12 + 1
        showMonth()
    }

    private fun showMonth() {
        val day = Calendar(year, month, 1)
        titleView.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTimeInMillis())
        // Six rows fill a portrait A4 page of the view's width; shorter months end above the
        // page bottom.
        monthView.mItemHeight = monthView.width * A4_HEIGHT / A4_WIDTH / 6
        monthView.setSchemeDate(CalendarViewController.loadMonth(day))
        monthView.setYearMonth(year, month)
        // The view prints only selected days: the printed range is the shown month.
        for (cell in monthView.mItems) {
            cell.selected = cell.isCurrentMonth
        }
        monthView.requestLayout()
        monthView.invalidate()
    }

    /** Draws the shown month and its printed days into a PDF under cacheDir and returns that file. */
    fun writePdf(): File {
        val document = PdfDocument()
        try {
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(monthView.width, monthView.height, 1).create()
            )
            monthView.draw(page.canvas)
            document.finishPage(page)
            // A day page is portrait A4 of the month's width: the date on top, the hour grid below.
            val dayHeight = monthView.width * A4_HEIGHT / A4_WIDTH
            val dayView = PrintDayView(this)
            dayView.measure(
                MeasureSpec.makeMeasureSpec(monthView.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dayHeight - titleView.lineHeight, MeasureSpec.EXACTLY)
            )
            dayView.layout(0, 0, dayView.measuredWidth, dayView.measuredHeight)
            var pageNumber = 1
            for (cell in monthView.mItems) {
                // PrintDayView draws only timed events, so a day without any gets no page.
                if (!cell.selected || cell.schemes.all { it.isSpanning }) {
                    continue
                }
                val dayPage = document.startPage(
                    PdfDocument.PageInfo.Builder(monthView.width, dayHeight, ++pageNumber).create()
                )
                val date = DateFormat.getDateInstance(DateFormat.FULL).format(cell.getTimeInMillis())
                dayPage.canvas.drawText(date, 0f, -titleView.paint.ascent(), titleView.paint)
                dayPage.canvas.translate(0f, titleView.lineHeight.toFloat())
                dayView.setData(ArrayList(cell.schemes))
                dayView.draw(dayPage.canvas)
                document.finishPage(dayPage)
            }
            val dir = File(cacheDir, "print")
            dir.mkdirs()
            val file = File(dir, "month_${year}_$month.pdf")
            FileOutputStream(file).use { document.writeTo(it) }
            return file
        } finally {
            document.close()
        }
    }

    private fun print() {
        if (monthView.width == 0 || monthView.height == 0) {
            return
        }
        val file = writePdf()
        Printer.printDocument(this, getString(R.string.export_print), listOf(file.absolutePath))
    }

    companion object {
        // A4 in PostScript points.
        private const val A4_WIDTH = 595
        private const val A4_HEIGHT = 842
    }
}
