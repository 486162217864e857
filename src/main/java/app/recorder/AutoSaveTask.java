package app.recorder;

import com.ralrazo.aurora.firebase.DataReportUtils;

/**
 * Posted when the maximum duration is reached: it stops without deleting the file, then asks for a
 * name.
 */
public class AutoSaveTask implements Runnable {

    public final AudioRecordPanel panel;

    public AutoSaveTask(AudioRecordPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Stop comes first so the file is complete before the name dialog reads its duration.
        panel.stopAndShowNameDialog();
        DataReportUtils.reportEvent("record_start_save_auto");
    }
}
