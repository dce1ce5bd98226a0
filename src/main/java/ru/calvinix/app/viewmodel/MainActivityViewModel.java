/*
 * Holds a sign-in flag in a ViewModel, so a value that has been set survives activity recreation
 * such as rotation.
 */
package ru.calvinix.app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the sign-in state across configuration changes.
 */
public class MainActivityViewModel extends ViewModel {

    private boolean mIsSigningIn;

    public void setIsSigningIn(boolean mIsSigningIn) {
        this.mIsSigningIn = mIsSigningIn;
    }
}
