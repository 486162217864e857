package mediation.ad;

/**
 * Default timeout is 5000 ms, the count starts at 0, and the last time is the moment of creation.
 */
public final class LoadFailureRecord {
    public long timeoutMillis;
    public int count;
    public long lastTimeMillis;

    public LoadFailureRecord() {
        this.timeoutMillis = 5000;
        this.lastTimeMillis = System.currentTimeMillis();
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }

    public final int getCount() {
        return count;
    }

    public final long getLastTimeMillis() {
        return lastTimeMillis;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setLastTimeMillis(long timeMillis) {
        lastTimeMillis = timeMillis;
    }
}
