/* Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served here:
   the fetch settings. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
