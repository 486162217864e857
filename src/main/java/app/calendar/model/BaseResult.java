package app.calendar.model;

import org.greenrobot.eventbus.EventBus;

/**
 * Outcome of a sync, sign-in or import step. Subclasses add the account and the error text of
 * their service.
 */
public class BaseResult {
    public boolean success;

    public BaseResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Announces the finished step on the app's event bus, after its own listener has been told,
     * so screens that follow uploads can refresh.
     */
    public void complete() {
        EventBus.getDefault().post(this);
    }
}
