/*
 * Static helpers for keeping a ListView row on screen and for dismissing the soft keyboard.
 */
package ru.calvinix.app.filechooser.internals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

public final class UiUtil {

    /**
     * Scrolls only when the index is a valid adapter position outside the visible range. A row
     * that is already visible leaves the list untouched.
     */
    public static void ensureVisible(ListView view, int index)
    {
        if(view == null || view.getAdapter() == null)
            return;

        if(index < 0 || index >= view.getAdapter().getCount())
            return;

        final int firstPos = view.getFirstVisiblePosition();
        final int lastPos = view.getLastVisiblePosition();

        // For a row above the top, selecting it directly brings it to the top of the list.
        if(index < firstPos)
        {
            view.setSelection(index);
            return;
        }

        // For example, with visible rows 10 to 15 and an index of 20, the height is 5 and the
        // selection is 16. This leaves row 20 near the bottom of the view.
        if(index >= lastPos)
        {
            final int height = lastPos - firstPos;
            view.setSelection(index + 1 - height);
        }
    }

    /**
     * Hide the keyboard
     * @param context Context to get the input method service
     * @param view View whose window token is used
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method service can be absent, and in that case nothing happens.
        if(imm == null)
            return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
