package app.request;

import android.util.Log;

import app.util.BitmapUtils;

import com.bumptech.glide.request.Request;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks one owner's requests. requests is weakly keyed, so a request dropped elsewhere can be
 * garbage collected. pendingRequests holds strong references, so queued work survives until it is
 * resumed or cleared.
 */
public class RequestTracker {
    public final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap<>());
    public final Set<Request> pendingRequests = new HashSet<>();
    public boolean paused;

    /**
     * Returns true for null and for a request found in either set, and clears only those; a
     * request this tracker never held is left untouched and false is returned.
     */
    public boolean removeRequest(Request request) {
        boolean isRoot = true;
        if (request == null) {
            return true;
        } else {
            boolean isOwnedByUs = this.requests.remove(request);
            // The pendingRequests removal always runs, so a request held in both sets leaves both.
            if (!this.pendingRequests.remove(request) && !isOwnedByUs) {
                isRoot = false;
            }

            if (isRoot) {
                request.clear();
            }

            return isRoot;
        }
    }

    public void clearRequests() {
        // Walks getSnapshot's result rather than the live set, because removeRequest removes from
        // requests inside the loop.
        Iterator iterator = BitmapUtils.getSnapshot(this.requests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            this.removeRequest(request);
        }

        // Pending entries that are no longer in requests are dropped without being cleared.
        this.pendingRequests.clear();
    }

    /**
     * Unlike pauseRequests, this also clears completed requests and queues them, not only running
     * ones.
     */
    public void pauseAllRequests() {
        this.paused = true;
        Iterator iterator = BitmapUtils.getSnapshot(this.requests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            if (request.isRunning() || request.isComplete()) {
                request.clear();
                this.pendingRequests.add(request);
            }
        }

    }

    public void pauseRequests() {
        this.paused = true;
        Iterator iterator = BitmapUtils.getSnapshot(this.requests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            if (request.isRunning()) {
                request.pause();
                this.pendingRequests.add(request);
            }
        }

    }

    public void restartRequests() {
        Iterator iterator = BitmapUtils.getSnapshot(this.requests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            // Requests that are complete or match e() are left alone. The rest are cleared, then
            // begun now or queued while paused.
            if (!request.isComplete() && !request.e()) {
                request.clear();
                if (!this.paused) {
                    request.begin();
                } else {
                    this.pendingRequests.add(request);
                }
            }
        }

    }

    public void resumeRequests() {
        this.paused = false;
        Iterator iterator = BitmapUtils.getSnapshot(this.requests).iterator();

        while(iterator.hasNext()) {
            Request request = (Request)iterator.next();
            // Begins every tracked request that is neither complete nor running, not just the
            // queued ones, and then empties the queue.
            if (!request.isComplete() && !request.isRunning()) {
                request.begin();
            }
        }

        this.pendingRequests.clear();
    }

    /**
     * The request is always tracked. While paused it is cleared and queued instead of started, and
     * resumeRequests begins it later.
     */
    public void runRequest(Request request) {
        this.requests.add(request);
        if (!this.paused) {
            request.begin();
        } else {
            request.clear();
            Log.isLoggable("RequestTracker", 2);

            this.pendingRequests.add(request);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + this.requests.size() + ", isPaused=" + this.paused + "}";
    }
}
