package com.ralrazo.aurora.activity

import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.calendarview.Calendar
import com.ralrazo.aurora.editor.print.Printer
import com.ralrazo.aurora.print.PrintMonthView
import app.calendar.view.CalendarViewController
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Settings > Export print: the month laid out as a printed A4 page, with the previous and next
 * month one tap away. Print draws the page into a PDF under cacheDir and hands it to the system
 * print dialog.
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

    /** Draws the shown month into a one-page PDF under cacheDir and returns that file. */
    fun writePdf(): File {
        val document = PdfDocument()
        try {
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(monthView.width, monthView.height, 1).create()
            )
            monthView.draw(page.canvas)
            document.finishPage(page)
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
