/*
 * Copies an already existing PDF into the print framework's output without reading or changing its
 * pages. The framework calls onLayout to learn the document's name and content type, then onWrite,
 * which streams the first listed path into the destination descriptor. Both write failures, an
 * empty list and an IOException, go through fail, so the framework and the optional
 * PrintJobCallback hear of each one. A cancelled write tells only the framework.
 */
package pdf;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Hands ready-made PDF files to the system print dialog: the document is the first file of the
 * list (the PDF the app exported), copied as it is to the printer's output.
 */
public class PrintFilesAdapter extends PrintDocumentAdapter {
    private final Context context;
    private final String jobName;
    private final int printMode;
    /**
     * Raw list; only element 0 is read, turned into a path with String.valueOf.
     */
    private final List filePaths;
    private final PrintJobCallback callback;

    public PrintFilesAdapter(Context context, String jobName, int printMode, List filePaths, PrintJobCallback callback) {
        this.context = context;
        this.jobName = jobName;
        this.printMode = printMode;
        this.filePaths = filePaths;
        this.callback = callback;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }
        // printMode 1 prints a document; any other mode prints the files as photos.
        int contentType = printMode == 1 ? PrintDocumentInfo.CONTENT_TYPE_DOCUMENT : PrintDocumentInfo.CONTENT_TYPE_PHOTO;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName + ".pdf")
                .setContentType(contentType)
                .build();
        // Reports a changed layout whenever the attributes differ from the previous ones; a null
        // oldAttributes also counts as changed.
        layoutResultCallback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        // Checked first, so an empty list fails through both callbacks rather than throwing on
        // get(0).
        if (filePaths.isEmpty()) {
            fail(writeResultCallback, "no file to print");
            return;
        }
        try (InputStream in = new FileInputStream(String.valueOf(filePaths.get(0)));
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1. A 20000-byte file is written as
            // 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) > 0) {
                // Checked before each chunk, so bytes already copied stay in the destination.
                // onPrintFailed is not called here.
                if (cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            // The whole file is reported as all pages, whatever pages were requested.
            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            if (callback != null) {
                callback.onPrintWritten();
            }
        } catch (IOException e) {
            fail(writeResultCallback, e.getMessage());
        }
    }

    private void fail(WriteResultCallback writeResultCallback, String message) {
        writeResultCallback.onWriteFailed(message);
        if (callback != null) {
            callback.onPrintFailed(message);
        }
    }
}
