package com.ralrazo.aurora.drivesync

import android.content.Context
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-ins for Play services' Google sign-in, which a test device lacks: the account a test signed
 * in ([account]) is the last signed-in one, and it gets an access token; signed out, there is no
 * account and no token.
 */
object LocalGoogleSignIn {
    @Volatile
    var account: GoogleSignInAccount? = null

    @Implements(value = GoogleSignIn::class, isInAndroidSdk = false)
    class ShadowGoogleSignIn {
        companion object {
            @JvmStatic
            @Implementation
            fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account
        }
    }

    @Implements(value = GoogleAuthUtil::class, isInAndroidSdk = false)
    class ShadowGoogleAuthUtil {
        companion object {
            @JvmStatic
            @Implementation
            fun getToken(context: Context, accountName: String?, scope: String): String {
                val signedIn = account ?: throw GoogleAuthException("not signed in")
                if (signedIn.email != accountName) throw GoogleAuthException("unknown account $accountName")
                return "token-$accountName"
            }
        }
    }
}
