package pdf

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * J42: printing hands the exported PDF to the print service unchanged and reports the job written;
 * a missing file fails the job and reports the failure.
 */
@RunWith(RobolectricTestRunner::class)
class PrintFilesAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    private class Results : PrintDocumentAdapter.WriteResultCallback() {
        var pages: Array<PageRange>? = null
        var error: CharSequence? = null
        override fun onWriteFinished(pages: Array<PageRange>) {
            this.pages = pages
        }

        override fun onWriteFailed(error: CharSequence?) {
            this.error = error ?: "failed"
        }
    }

    private class Job : PrintJobCallback {
        var written = false
        var failure: String? = null
        override fun onPrintWritten() {
            written = true
        }

        override fun onPrintFailed(message: String?) {
            failure = message ?: "failed"
        }
    }

    private fun write(paths: List<String>, job: Job): Pair<Results, File> {
        val out = File.createTempFile("printed", ".pdf", context.cacheDir)
        val results = Results()
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY).use { destination ->
            PrintFilesAdapter(context, "diary", 1, paths, job)
                .onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), results)
        }
        return results to out
    }

    @Test
    fun exportedPdfIsCopiedToThePrinter() {
        val pdf = File.createTempFile("diary", ".pdf", context.cacheDir)
        val bytes = "%PDF-1.4 diary".toByteArray()
        pdf.writeBytes(bytes)
        val job = Job()

        val (results, out) = write(listOf(pdf.path), job)

        assertArrayEquals(bytes, out.readBytes())
        assertEquals(PageRange.ALL_PAGES, results.pages?.single())
        assertEquals(true, job.written)
        assertNull(job.failure)
    }

    @Test
    fun missingFileFailsTheJob() {
        val job = Job()
        val (results, _) = write(listOf(File(context.cacheDir, "gone.pdf").path), job)

        assertNull(results.pages)
        assertEquals(false, job.written)
        assertEquals(true, job.failure != null && results.error != null)
    }
}
