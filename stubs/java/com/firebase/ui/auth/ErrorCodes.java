// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.ErrorCodes.
package com.firebase.ui.auth;

/**
 * Only NO_NETWORK is defined here, while FirebaseUI's ErrorCodes lists further codes such as
 * UNKNOWN_ERROR.
 */
public final class ErrorCodes {
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
