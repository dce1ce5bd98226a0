// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// signed-in user, known by email.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Only the email is kept here, while the library's account also has an id, a display name, a photo
 * and tokens.
 */
public class GoogleSignInAccount {
    final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
