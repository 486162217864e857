package app.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Encapsulates the logic used to verify Google Play Services availability.
 */
public final class PlayServicesChecker {

    public static final PlayServicesChecker INSTANCE = new PlayServicesChecker();

    /**
     * A null context yields false without querying the Play Services API, so callers never need
     * their own null check.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        if (context == null) {
            return false;
        }
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts as available; states that need an update or user action are reported
        // as unavailable.
        return statusCode == ConnectionResult.SUCCESS;
    }
}
