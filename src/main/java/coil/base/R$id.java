package coil.base;

/**
 * Holds a generated view id constant; the private constructor prevents instances.
 */
public final class R$id {
    public static final int coil_request_manager = 2131362263;

    private R$id() {
    }
}
