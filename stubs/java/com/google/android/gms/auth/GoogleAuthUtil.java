// Stand-in for Google's com.google.android.gms.auth.GoogleAuthUtil: an OAuth access token for the
// account signed in through the GoogleSignIn stand-in ("stand-in." + its email); any other account
// has none. The Google Drive stand-in (stubs/drive) keeps each token's files apart.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * The scope and the context are ignored here, and the token is only built from the account
     * name, while the library fetches a real OAuth token for the scope.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || !signedIn.getEmail().equals(account.name)) {
            throw new IOException("Account not signed in: " + account.name);
        }
        return "stand-in." + account.name;
    }
}
