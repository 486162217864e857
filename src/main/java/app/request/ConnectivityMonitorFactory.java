package app.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import app.util.BitmapUtils;
import app.util.Suppliers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide holder that shares one network callback among all listeners. The callback is
 * registered only while at least one listener exists.
 */
public final class ConnectivityMonitorFactory {

    /**
     * Monitors device connectivity.
     */
    public interface ConnectivityChecker {
        /** Returns true if the network callback was registered, and false otherwise. */
        boolean register();

        void unregister();
    }

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile ConnectivityMonitorFactory instance;
    public final Set<SubscriptionHelper.ConnectivityListener> listeners = new HashSet<>();
    public final ConnectivityChecker connectivityMonitor;
    /**
     * True while the callback is registered, not whether the network is up. It stays false after a
     * failed register, so the next addListener tries again.
     */
    public boolean connected;

    /**
     * Both mutators lock this, the same lock the dispatch listener takes to copy the set.
     */
    public synchronized void addListener(SubscriptionHelper.ConnectivityListener listener) {
        listeners.add(listener);
        registerIfNeeded();
    }

    public synchronized void removeListener(SubscriptionHelper.ConnectivityListener listener) {
        listeners.remove(listener);
        unregisterIfUnneeded();
    }

    public final void registerIfNeeded() {
        // Registers only if nothing is registered and someone is listening.
        if (!connected && !listeners.isEmpty()) {
            connected = connectivityMonitor.register();
        }
    }

    public final void unregisterIfUnneeded() {
        // Unregisters only once the last listener is gone.
        if (connected && listeners.isEmpty()) {
            connectivityMonitor.unregister();
            connected = false;
        }
    }

    public ConnectivityMonitorFactory(Context context) {
        Suppliers.ConnectivityManagerProvider connectivityManagerProvider = Suppliers.wrap(
                new Suppliers.ConnectivityManagerProvider() {
                    @Override
                    public ConnectivityManager get() {
                        return (ConnectivityManager) context.getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                    }
                });
        SubscriptionHelper.ConnectivityListener listener =
                new SubscriptionHelper.ConnectivityListener() {
                    @Override
                    public void onConnectivityChanged(boolean isConnected) {
                        // Listeners are copied under the lock and called outside it. This lets a
                        // callback add or remove listeners without a
                        // ConcurrentModificationException or deadlock.
                        BitmapUtils.assertMainThread();
                        List<SubscriptionHelper.ConnectivityListener> localListeners;
                        synchronized (ConnectivityMonitorFactory.this) {
                            localListeners = new ArrayList<>(listeners);
                        }
                        for (SubscriptionHelper.ConnectivityListener localListener : localListeners) {
                            localListener.onConnectivityChanged(isConnected);
                        }
                    }
                };

        connectivityMonitor = new NetworkConnectivityMonitor(connectivityManagerProvider, listener);
    }

    public static ConnectivityMonitorFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectivityMonitorFactory.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton never keeps an Activity
                    // alive.
                    instance = new ConnectivityMonitorFactory(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Follows the default network. connected holds the last reported state and is only touched on
     * the main thread.
     */
    public static final class NetworkConnectivityMonitor implements ConnectivityChecker {
        public final SubscriptionHelper.ConnectivityListener listener;
        public final Suppliers.ConnectivityManagerProvider connectivityManagerProvider;
        public boolean connected;
        public final ConnectivityManager.NetworkCallback networkCallback =
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        postConnectionUpdate(true);
                    }

                    @Override
                    public void onLost(Network network) {
                        postConnectionUpdate(false);
                    }

                    // Network callbacks arrive off the main thread, so the state update is posted
                    // to it.
                    public final void postConnectionUpdate(final boolean isConnected) {
                        BitmapUtils.postOnMainThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateConnected(isConnected);
                                    }
                                });
                    }

                    public void updateConnected(boolean isConnected) {
                        BitmapUtils.assertMainThread();

                        boolean wasConnected = connected;
                        connected = isConnected;
                        // Only changes are reported. For example, onAvailable for a second network
                        // while already connected produces no event.
                        if (wasConnected != isConnected) {
                            listener.onConnectivityChanged(isConnected);
                        }
                    }
                };

        public NetworkConnectivityMonitor(
                Suppliers.ConnectivityManagerProvider connectivityManagerProvider,
                SubscriptionHelper.ConnectivityListener listener) {
            this.connectivityManagerProvider = connectivityManagerProvider;
            this.listener = listener;
        }

        @Override
        public boolean register() {
            // Seeds the state from the active network before registering. For example, with a
            // network already up, connected starts true, and the first onAvailable notifies
            // nobody.
            connected = ((ConnectivityManager) connectivityManagerProvider.get()).getActiveNetwork() != null;
            // Registration can throw. Returning false keeps the factory unregistered, so a later
            // addListener retries.
            try {
                ((ConnectivityManager) connectivityManagerProvider.get()).registerDefaultNetworkCallback(networkCallback);
                return true;
            } catch (RuntimeException e) {
                Log.isLoggable("ConnectivityMonitor", Log.WARN);
                return false;
            }
        }

        @Override
        public void unregister() {
            ((ConnectivityManager) connectivityManagerProvider.get()).unregisterNetworkCallback(networkCallback);
        }
    }
}
