// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: makes the
// sign-in Intent (action com.google.android.gms.auth.api.signin.SIGN_IN, extra "scopes"), which no
// activity answers here; the result Intent is read by GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Only the sign-in Intent exists here, with no signOut, revokeAccess or silentSignIn as on the
 * library's client.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN")
                .putStringArrayListExtra("scopes", options.scopes);
    }
}
