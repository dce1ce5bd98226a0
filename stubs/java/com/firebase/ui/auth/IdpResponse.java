// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.IdpResponse: read from the sign-in result
// Intent. A signed-in result carries the extra "email"; a failed one the extra "errorCode" (an
// ErrorCodes value) and optionally "errorMessage"; no Intent, or neither extra, means cancelled.
package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Only the error is kept here, while FirebaseUI's IdpResponse also gives the email, the provider
 * type and the provider token.
 */
public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra("errorCode")) {
            return new IdpResponse(new FirebaseUiException(resultIntent.getIntExtra("errorCode", 0),
                    resultIntent.getStringExtra("errorMessage")));
        }
        return resultIntent.hasExtra("email") ? new IdpResponse(null) : null;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
