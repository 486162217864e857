package pdf;

/** Told how a print job's document went: written to the printer, or failed with a message. */
public interface PrintJobCallback {
    void onPrintWritten();

    void onPrintFailed(String message);
}
