/*
 * Connects drawer open and close events to the main activity. On close it asks the activity to
 * restore its own arrow or drawer icon. On open it switches the indicator on through the
 * activity's toggle field.
 */
package ru.calvinix.app;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle that hands indicator state back to the activity on close. On open, it always shows
 * the drawer indicator, whatever the activity had set.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    /**
     * Activity that holds the toggle field and the arrow state, fixed at construction.
     */
    public final MainActivity activity;

    public DrawerToggle(MainActivity mainActivity, Activity context, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(context, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = mainActivity;
    }

    /**
     * The activity decides after closing whether the toolbar shows the arrow or the drawer icon.
     */
    public void onDrawerClosed(View drawerView) {
        this.activity.syncActionBarArrowState();
    }

    public void onDrawerOpened(View drawerView) {
        // Works through activity.toggle, not this object, so that field must be set before the
        // drawer first opens, or this line throws NullPointerException.
        this.activity.toggle.setDrawerIndicatorEnabled(true);
    }
}
