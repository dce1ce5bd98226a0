/*
 * ArrayAdapter over the given strings that uses the platform's simple spinner layouts, one for the
 * closed spinner and one for each drop-down row.
 */
package ru.calvinix.app.adapter;

import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The player's playlist spinner: one row per track, "title (h:mm:ss)".
 */
public class SpinAdapter extends ArrayAdapter<String> {

    public SpinAdapter(FragmentActivity activity, ArrayList<String> items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
