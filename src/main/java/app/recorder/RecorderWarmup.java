package app.recorder;

public abstract class RecorderWarmup {
    /**
     * Called just before the API 31 recorder is created; it does nothing here.
     */
    public static void warmUp() {
    }
}
