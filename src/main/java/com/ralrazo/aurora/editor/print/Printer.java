package com.ralrazo.aurora.editor.print;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.print.PrintAttributes;
import android.print.PrintManager;

import java.util.List;

import pdf.PrintJobCallback;
import pdf.PrintFilesAdapter;

/**
 * Wraps PrintManager setup for sending a list of files to the system print dialog.
 */
public final class Printer {
    public final static boolean debugEnabled = true;
    public final static boolean traceEnabled = true;

    public final Context context;
    public int colorMode = PrintAttributes.COLOR_MODE_COLOR;
    public int printMode = 1;
    public int orientation = 1;

    public BitmapFactory.Options bitmapOptions = null;
    public final Object lock = new Object();

    /**
     * Quietly does nothing when context or filePaths is null, so callers get no print job and no
     * error.
     */
    public static void printDocument(final Context context, final String jobName, final List filePaths) {
        if (context != null && filePaths != null) {
            final Printer printer = new Printer(context);
            printer.print(jobName, filePaths);
        }
    }

    public Printer(final Context context) {
        this.context = context;
    }

    /**
     * Same as printWithCallback with no callback.
     */
    public void print(final String jobName, final List filePaths) {
        printWithCallback(jobName, filePaths, null);
    }

    public void printWithCallback(final String jobName,
                                  final List filePaths,
                                  final PrintJobCallback cb) {
        // The media size is always ISO A4. colorMode and printMode are read at call time, so set
        // them before calling.
        final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        final PrintAttributes attrs = new PrintAttributes.Builder()
                .setColorMode(colorMode)
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .build();
        // jobName is passed both as the print job name and to the adapter.
        printManager.print(jobName,
                new PrintFilesAdapter(context, jobName, printMode, filePaths, cb), attrs);
    }
}
