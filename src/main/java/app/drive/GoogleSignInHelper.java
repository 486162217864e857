package app.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDialog;

import calendar.agenda.calendarplanner.agendaplanner.R;

import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.firebase.Analytics;
import com.ralrazo.aurora.utils.DialogUtils;
import com.ralrazo.aurora.utils.NetworkMonitor;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;

import app.dialog.DialogHelper;
import app.recycler.ViewHelperHolder;
import app.toast.ToastUtils;
import intent.StringUtils;

public abstract class GoogleSignInHelper {

  /**
   * Any exception is swallowed and null is returned; a null context falls back to the application
   * instance.
   */
  public static GoogleSignInAccount getSignedInAccount(Context context) {
    try {
      if (context == null) {
        context = MainApplication.Companion.getInstance();
      }
      if (context != null) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
          return account;
        }
      }
    } catch (Exception e){}
    return null;
  }

  public static void handleSignInResult(int requestCode, Intent data, SignInCallback callback) {
    // 20011 is the plain sign-in request; 20014 and 20015 are permission requests, which are
    // handled the same way.
    if (requestCode == 20011) {
      GoogleSignIn.getSignedInAccountFromIntent(data)
          .addOnSuccessListener(account -> {
            if (callback != null) {
              callback.onSuccess(account);
            }
          })
          .addOnFailureListener(e -> {
            if (callback != null) {
              callback.onFailure(e);
            }
          });
      return;
    }
    if (requestCode == 20014 || requestCode == 20015) {
      GoogleSignIn.getSignedInAccountFromIntent(data)
          .addOnSuccessListener(account -> {
            if (callback != null) {
              callback.onSuccess(account);
            }
          })
          .addOnFailureListener(e -> {
            if (callback != null) {
              callback.onFailure(e);
            }
          });
    }
  }

  public static boolean hasDriveScope(GoogleSignInAccount account) {
    if (account == null) {
      return false;
    }
    // An account without an email counts as not signed in, even if it holds the scope.
    if (StringUtils.isEmpty(account.getEmail())) {
      return false;
    }
    for (Scope scope : account.getGrantedScopes()) {
     if (DriveScopes.DRIVE_APPDATA.equals(scope.getScopeUri())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isDriveSignedIn(Context context) {
    GoogleSignInAccount account = getSignedInAccount(context);
    return hasDriveScope(account);
  }

  public static void signOut(Context context) {
    // The options must match those used in startSignIn so that signing out acts on the same
    // client.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestProfile()
        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
        .build();
    GoogleSignIn.getClient(context, gso).signOut();
  }

  public static void showSignOutDialog(final Activity activity, final DialogHelper.DialogListener listener) {
    DialogUtils.builder(activity)
        .setTitle(R.string.general_sign_out)
        .setMessage(R.string.sign_out_desc)
        .setPositiveText(R.string.general_sign_out)
        .setListener(new DialogHelper.DialogListener() {
          @Override
          public void onButtonClick(AppCompatDialog dialog, ViewHelperHolder viewHolder, int type) {
            // Button type 0 signs out; the caller's listener is told about every click.
            if (type == 0) {
              signOut(activity);
            }
            if (listener != null) {
              listener.onButtonClick(dialog, viewHolder, type);
            }
          }
        })
        .show();
  }

  public static void requestPermissions(Activity activity, GoogleSignInAccount account, int requestCode) {
    GoogleSignIn.requestPermissions(
        activity,
        requestCode,
        account,
        new Scope(Scopes.EMAIL),
        new Scope(Scopes.PROFILE),
        new Scope(DriveScopes.DRIVE_APPDATA)
    );
    if (requestCode == 20014) {
       Analytics.reportLoginNoDriveReq();
    } else if (requestCode == 20015) {
       Analytics.reportSignInReqOkNoDriveReq();
    }
  }

  // --- Sign in logic ---
  public static boolean startSignIn(Activity activity, int requestCode) {
    if (requestCode == 20011) {
      Analytics.reportSignInClick();
    }
    // A null activity shows the same network error toast.
    if (activity == null || !NetworkMonitor.isNetworkAvailable()) {
      ToastUtils.show(activity, R.string.network_error_and_check);
      if (requestCode == 20011) {
        Analytics.reportSignInNoNetwork();
      }
      return false;
    }
    // Launch is reported only after the checks have passed.
    if (requestCode == 20011) {
      Analytics.reportSignInStart();
    }
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
          .requestProfile()
        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
        .build();
    GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
    activity.startActivityForResult(client.getSignInIntent(), requestCode);
    return true;
  }
}
