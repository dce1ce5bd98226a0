// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (no Google Play
// services here): signed out until a sign-in result Intent carrying the extra "email" is read by
// getSignedInAccountFromIntent; that account is then the last signed-in one for the rest of the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The context is ignored, and the account is kept only in a static field, so every new process
     * starts signed out, unlike Google Sign-In, which remembers the signed-in account.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra("email") : null;
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email);
        synchronized (GoogleSignIn.class) {
            lastSignedInAccount = account;
        }
        return Tasks.forResult(account);
    }
}
