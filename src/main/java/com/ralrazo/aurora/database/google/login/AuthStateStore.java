package com.ralrazo.aurora.database.google.login;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * Stores the AuthState in SharedPreferences with caching for fast access after initial load.
 */
public class AuthStateStore {
    /**
     * Holds the instance weakly, so it can be collected and later recreated from the application
     * context.
     */
    public static final AtomicReference<WeakReference<AuthStateStore>> sInstance =
            new AtomicReference<>(new WeakReference<>(null));

    public final ReentrantLock lock;
    public final AtomicReference<AuthState> cachedState;
    public final SharedPreferences prefs;

    /**
     * Gets the singleton instance of the store
     */
    public static AuthStateStore getInstance(@NonNull Context context) {
        // Check-then-set is not atomic; concurrent first calls can each build a store, and the
        // last one is kept.
        AuthStateStore store = sInstance.get().get();
        if (store == null) {
            // Uses the application context so the store never holds an activity.
            store = new AuthStateStore(context.getApplicationContext());
            sInstance.set(new WeakReference<>(store));
        }
        return store;
    }

    public AuthStateStore(@NonNull Context context) {
        this.prefs = context.getSharedPreferences("AuthState", Context.MODE_PRIVATE);
        this.lock = new ReentrantLock();
        this.cachedState = new AtomicReference<>();
    }

    /**
     * Loads the auth state from the preferences synchronously, using the cached
     * value if possible.
     */
    public AuthState getAuthState() {
        // Fast path; once any state is cached, preferences are not read again.
        if (cachedState.get() != null) {
            return cachedState.get();
        }
        AuthState authState = readState();
        // If another thread cached a state first, that one wins and this read is dropped, so all
        // callers share one instance.
        if (cachedState.compareAndSet(null, authState)) {
            return authState;
        } else {
            return cachedState.get();
        }
    }

    @NonNull
    public final AuthState readState() {
        lock.lock();
        try {
            String currentState = prefs.getString("state", null);
            if (currentState == null) {
                return new AuthState();
            }
            try {
                return AuthState.jsonDeserialize(currentState);
            } catch (JSONException e) {
                // Unreadable stored state is discarded
                return new AuthState();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Re-serialize the given AuthState to SharedPreferences, and also updates
     * the cache.
     *
     * @param authState The AuthState to serialize and write.
     */
    public AuthState updateAuthState(@NonNull AuthState authState) {
        // Written before caching, so a failed commit throws and leaves the cache unchanged.
        writeState(authState);
        cachedState.set(authState);
        return authState;
    }

    /**
     * A null state removes the stored key rather than writing an empty value.
     */
    public final void writeState(@Nullable AuthState state) {
        lock.lock();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            if (state == null) {
                editor.remove("state");
            } else {
                editor.putString("state", state.jsonSerializeString());
            }
            // commit is synchronous so failure can be reported; a false result becomes an
            // IllegalStateException.
            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write state to shared prefs");
            }
        } finally {
            lock.unlock();
        }
    }
}
