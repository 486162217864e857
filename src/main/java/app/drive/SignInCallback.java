package app.drive;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Receives the outcome of a sign-in result; the helper skips the call when the callback is null.
 */
public interface SignInCallback {
    void onSuccess(GoogleSignInAccount account);
    void onFailure(Exception e);
}
