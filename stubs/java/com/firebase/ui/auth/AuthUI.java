// Stand-in for FirebaseUI Auth's com.firebase.ui.auth.AuthUI: builds the sign-in Intent (action
// com.firebase.ui.auth.SIGN_IN, extras "providers" and "smartLock"). No sign-in screen exists here,
// so starting it finds no activity; the result Intent is read by IdpResponse.fromResultIntent.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Only the providers and the Smart Lock flag are kept here, while FirebaseUI's builder also
     * sets a theme, a logo and terms and privacy links.
     */
    public final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private boolean smartLock = true;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.providerId);
            }
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLock = enabled;
            return this;
        }

        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN")
                    .putStringArrayListExtra("providers", providers)
                    .putExtra("smartLock", smartLock);
        }
    }

    public static final class IdpConfig {
        final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }
}
