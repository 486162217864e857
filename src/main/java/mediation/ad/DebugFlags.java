package mediation.ad;

public abstract class DebugFlags {
    /**
     * Static and false by default, so all AdLogger output stays off until this is set.
     */
    public static boolean enabled2;
}
