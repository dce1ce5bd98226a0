/*
 * Reuses detailFragment's screen and sort spinner, then wraps the spinner's existing listener so
 * that it switches between this popularity list and the date list.
 */
package ru.calvinix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import ru.calvinix.app.R;

/**
 * A genre's books by popularity: detailFragment's list of the same genre with the site's
 * sort_pop=1. The sort spinner stands on "По популярности"; its first entry goes back to the list
 * by date, the others (genre 1's sub-genres) do what they do there.
 */
public class ListPopularCategoryBooks extends detailFragment {
    public ListPopularCategoryBooks() {
        // Set in the constructor so the value is in place before super.onCreateView runs.
        sort = "sort_pop=1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        Spinner spinner = result.findViewById(R.id.sort);
        AdapterView.OnItemSelectedListener byDate = spinner.getOnItemSelectedListener();
        // Without a listener from the parent there is nothing to delegate to, so the spinner is
        // left as it is.
        if (byDate == null) return result;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // A plain detailFragment gets a copy of this fragment's arguments and replaces
                    // this one in fragment_container under the tag "detailnew";
                    // commitAllowingStateLoss keeps this from throwing after the state has been
                    // saved.
                    detailFragment list = new detailFragment();
                    list.setArguments(new Bundle(requireArguments()));
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, list, "detailnew")
                            .commitAllowingStateLoss();
                } else if (position > 1) {
                    byDate.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Set after the wrapper is installed, so the callback it causes for position 1 is ignored
        // and does not reach byDate.
        spinner.setSelection(1);
        return result;
    }
}
