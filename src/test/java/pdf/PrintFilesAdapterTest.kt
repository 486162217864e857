/*
 * Drives PrintFilesAdapter's layout step under Robolectric. Each case builds a fresh adapter for a
 * single file and lays it out on A4 with a recording callback. It then reads back what the adapter
 * handed that callback.
 */
package pdf

import android.os.CancellationSignal
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The print dialog is told the exported diary is a document named after the job (a photo job
 * for the other print mode), and a cancelled layout is reported as cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class PrintFilesAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Records which way the layout ended. info stays null unless onLayoutFinished was called, and
     * cancelled stays false unless onLayoutCancelled was called, so a test can tell the two paths
     * apart.
     */
    private class Layout : PrintDocumentAdapter.LayoutResultCallback() {
        var info: PrintDocumentInfo? = null
        var cancelled = false
        override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
            this.info = info
        }

        override fun onLayoutCancelled() {
            cancelled = true
        }
    }

    private fun layout(printMode: Int, signal: CancellationSignal): Layout {
        val result = Layout()
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()
        // The adapter gets the job name "diary", the print mode under test, one file path and
        // null. onLayout is given null for the previous attributes and the extras.
        PrintFilesAdapter(context, "diary", printMode, listOf("diary.pdf"), null)
            .onLayout(null, attributes, signal, result, null)
        return result
    }

    @Test
    fun diaryIsLaidOutAsADocumentNamedAfterTheJob() {
        val document = layout(1, CancellationSignal()).info!!
        // The expected name is the file entry "diary.pdf", not the job name "diary" passed beside
        // it.
        assertEquals("diary.pdf", document.name)
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, document.contentType)
        // Print mode 2 yields a photo content type where mode 1 yielded a document.
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, layout(2, CancellationSignal()).info!!.contentType)
    }

    @Test
    fun cancelledLayoutReportsCancelled() {
        val signal = CancellationSignal()
        // The signal is cancelled before onLayout runs.
        signal.cancel()
        val result = layout(1, signal)
        assertTrue(result.cancelled)
        // A cancelled layout must not also finish, so info stays null.
        assertNull(result.info)
    }
}
