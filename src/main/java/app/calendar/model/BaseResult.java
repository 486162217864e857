package app.calendar.model;

/**
 * Outcome of a sync, sign-in or import step. Subclasses add the account and the error text of
 * their service.
 */
public class BaseResult {
    private boolean success;

    public BaseResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
