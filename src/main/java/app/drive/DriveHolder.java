package app.drive;

import android.accounts.Account;
import android.content.Context;

import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.database.google.login.GoogleLoginOAuth2;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.IOException;
import java.util.Collections;

/**
 * Process-wide holder of the Drive client for the current signed-in account.
 */
public class DriveHolder {
  public Drive driveService;

  public GoogleSignInAccount account;

  public static DriveHolder instance;

  public DriveHolder(GoogleSignInAccount lastAccount) {
    // With no account given, falls back to the last signed-in one; with neither, driveService
    // stays null.
    Context context = MainApplication.Companion.getInstance();
    GoogleSignInAccount initAccount = lastAccount;
    if (initAccount == null) {
      initAccount = GoogleSignInHelper.getSignedInAccount(context);
    }
    if (initAccount != null) {
      initDrive(initAccount);
    }
  }

  /**
   * Double-checked creation; the field is not volatile, so another thread may briefly see it as
   * unset.
   */
  public static DriveHolder getInstance(GoogleSignInAccount signedInAccount) {
    DriveHolder current = instance;
    if (current == null) {
      synchronized (DriveHolder.class) {
        if (instance == null) {
          instance = new DriveHolder(signedInAccount);
        }
      }
    } else if (signedInAccount != null) {
      current.updateAccount(signedInAccount);
    }
    return instance;
  }

  /**
   * Compares Account objects when both have one, and otherwise compares emails; a null on either
   * side is never a match.
   */
  public static boolean isSameAccount(GoogleSignInAccount first, GoogleSignInAccount second) {
    if (first != null && second != null) {
      Account firstAccount = first.getAccount();
      Account secondAccount = second.getAccount();
      if (firstAccount != null && secondAccount != null) {
        return firstAccount.equals(secondAccount);
      }
      String email = first.getEmail();
      String otherEmail = second.getEmail();
      if (email != null && email.equals(otherEmail)) {
        return true;
      }
    }
    return false;
  }

  public static void init(GoogleSignInAccount lastSignedInAccount) {
    if (lastSignedInAccount != null) {
      getInstance(lastSignedInAccount);
    }
  }

  public Drive getDriveService() {
    return driveService;
  }

  public final void initDrive(GoogleSignInAccount account) {
      this.account = account;
      Context context = MainApplication.Companion.getInstance();
      // Asks only for the app-data folder scope.
      GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
      credential.setSelectedAccount(account.getAccount());
      // Stops auth retries from backing off, so a failure is reported at once.
      credential.setBackOff(BackOff.STOP_BACKOFF);
      Drive drive = null;
      // The "google_api_root" setting points Drive, like Calendar and Tasks, at another server.
      String apiRoot = GoogleLoginOAuth2.INSTANCE.getApiRoot();
      try {
        drive = new Drive.Builder(
            new com.google.api.client.http.javanet.NetHttpTransport(),
            new com.google.api.client.json.gson.GsonFactory(),
            new HttpRequestInitializer() {
              @Override
              public void initialize(HttpRequest httpRequest) throws IOException {
                // 20 s connect and read timeouts with up to 2 retries per request.
                httpRequest.setConnectTimeout(20000);
                httpRequest.setReadTimeout(20000);
                httpRequest.setNumberOfRetries(2);
                credential.initialize(httpRequest);
              }
            })
            .setApplicationName(context.getPackageName())
            .setRootUrl(apiRoot != null ? apiRoot : Drive.DEFAULT_ROOT_URL)
            .build();
      } catch (Exception e) {
        // On a build failure the error is reported and driveService becomes null.
        DataReportUtils.reportException(e);
      }
      this.driveService = drive;
   }

  // Rebuilds the service only when it is missing or the account changed
  public final void updateAccount(GoogleSignInAccount newAccount) {
    if (driveService != null && isSameAccount(account, newAccount)) {
      return;
    }
    initDrive(newAccount);
  }
}
