/*
 * Preference row with a seek bar and a value label. The bar itself runs from 0 to max - min, and
 * values are shifted by min on the way in and out. Binding loads the stored string into the bar;
 * each bar change stores the new value, updates the label and is forwarded to an optional outside
 * listener.
 */
package ru.calvinix.app.custompref;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import ru.calvinix.app.R;

/**
 * A seek bar row (android:max, android:min) whose value is stored as a String, as grid_columns is
 * read. Moving the bar stores the value, then tells the listener set on it.
 */
public class SeekBarCustomPreference extends Preference {

    private final int max;
    private final int min;
    private SeekBar.OnSeekBarChangeListener listener;
    private SeekBar seekBar;
    private TextView value;

    public SeekBarCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the TypedArray is max and index 1 is min, in the order of this attribute
        // array; the defaults are 100 and 0.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        max = a.getInt(0, 100);
        min = a.getInt(1, 0);
        a.recycle();
        setLayoutResource(R.layout.pref_seekbar);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        persistString(String.valueOf(progress));
        if (value != null) {
            value.setText(String.valueOf(progress));
        }
        // The stored value is shifted back to bar units; an unchanged bar is not set again from
        // inside its own callback.
        if (seekBar != null && seekBar.getProgress() != progress - min) {
            seekBar.setProgress(progress - min);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        value = (TextView) holder.findViewById(R.id.seekbar_value);
        // With nothing stored, the value is min; the stored text must parse as an int.
        final int progress = Integer.parseInt(getPersistedString(String.valueOf(min)));
        // The old listener is removed first, so setting max and progress below is not stored back
        // or forwarded.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max - min);
        // Example: min 1, max 10 and stored 4 give a bar from 0 to 9 at 3; a stored value below
        // min clamps the bar to 0.
        seekBar.setProgress(Math.max(0, progress - min));
        value.setText(String.valueOf(progress));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int p, boolean fromUser) {
                // Bar progress p maps back to p + min, both for storage and for the outside
                // listener.
                setProgress(p + min);
                if (listener != null) {
                    listener.onProgressChanged(bar, p + min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
    }
}
