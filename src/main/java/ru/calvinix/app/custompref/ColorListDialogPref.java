/*
 * A preference that keeps a colour as an int and draws it as a swatch in its row. Callers store a
 * picked colour through saveValue and report a picker that could not open through onFail.
 * setShowDialog can force the swatch on before any value is stored.
 */
package ru.calvinix.app.custompref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import ru.calvinix.app.R;

/**
 * A colour setting, stored as an int. Its click asks the fragment's onDisplayPreferenceDialog for a
 * picker; the row shows the stored colour as a swatch.
 */
public class ColorListDialogPref extends DialogPreference {

    /**
     * Forces the swatch visible even when no value is stored yet.
     */
    private boolean showDialog;

    public ColorListDialogPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_color_swatch);
    }

    /** Whether the row shows the swatch of the stored colour. */
    public void setShowDialog(boolean show) {
        showDialog = show;
        notifyChanged();
    }

    /** Stores the colour whatever the change listener answers, then tells the listener. */
    public void saveValue(int color) {
        persistInt(color);
        notifyChanged();
        callChangeListener(color);
    }

    /** The picker could not be shown. */
    public void onFail() {
        Toast.makeText(getContext(), R.string.color_picker_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View swatch = holder.findViewById(R.id.color_swatch);
        // Without a stored key, the swatch is hidden unless showDialog is set; a null
        // SharedPreferences counts as not stored.
        final boolean stored = getSharedPreferences() != null && getSharedPreferences().contains(getKey());
        swatch.setVisibility(showDialog || stored ? View.VISIBLE : View.GONE);
        // With nothing stored, getPersistedInt falls back to 0.
        swatch.setBackgroundColor(getPersistedInt(0));
    }
}
