/*
 * Builds and shows a colour-picker dialog. A Builder collects the starting colour, which bars and
 * labels appear, and the button titles. show() inflates the layout, seeds the seek bars from the
 * starting colour's HSV and alpha, and wires one shared listener that rebuilds the colour on every
 * bar change, updating the preview, the hex text and the observer. The colour held when the
 * positive button is pressed goes to onColorPicked.
 */
package ru.calvinix.app.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ru.calvinix.app.R;

/**
 * A colour picker dialog: hue, saturation and, when enabled, brightness and alpha bars; an
 * indicator of the colour and its hex value when enabled.
 */
public class ColorPickerPopup {

    /**
     * Callbacks of show(): onColor on every bar change, onColorPicked once on the positive button,
     * and onFail when the dialog cannot be built.
     */
    public interface ColorPickerObserver {
        void onColorPicked(int color);

        void onColor(int color, boolean fromUser);

        void onFail();
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean brightness = true;
        /**
         * Off by default, so the alpha bar is hidden and the starting colour's alpha is kept.
         */
        private boolean alpha;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean indicator = true;
        private boolean value = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            brightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            alpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            indicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            value = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    private final Builder builder;

    private ColorPickerPopup(Builder builder) {
        this.builder = builder;
    }

    /** Shows the picker over the parent's window; without a parent it reports a failure. */
    public void show(View parent, final ColorPickerObserver observer) {
        // Checked before anything is inflated, so onFail runs instead of the dialog; observer is
        // called here, so it must not be null.
        if (parent == null || builder.context == null) {
            observer.onFail();
            return;
        }
        final View view = LayoutInflater.from(builder.context).inflate(R.layout.color_picker_popup, null);
        final SeekBar hue = view.findViewById(R.id.picker_hue);
        final SeekBar saturation = view.findViewById(R.id.picker_saturation);
        final SeekBar brightness = view.findViewById(R.id.picker_brightness);
        final SeekBar alpha = view.findViewById(R.id.picker_alpha);
        final View indicator = view.findViewById(R.id.picker_indicator);
        final TextView value = view.findViewById(R.id.picker_value);
        brightness.setVisibility(builder.brightness ? View.VISIBLE : View.GONE);
        alpha.setVisibility(builder.alpha ? View.VISIBLE : View.GONE);
        indicator.setVisibility(builder.indicator ? View.VISIBLE : View.GONE);
        value.setVisibility(builder.value ? View.VISIBLE : View.GONE);

        final float[] hsv = new float[3];
        // Hue is rounded to whole degrees and saturation and value to percent. Example: 0xFF00FF00
        // gives hue 120, saturation 1 and value 1, so the bars start at 120, 100 and 100.
        Color.colorToHSV(builder.initialColor, hsv);
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        brightness.setProgress(Math.round(hsv[2] * 100));
        // The alpha bar is seeded with 0 to 255 even when it is hidden.
        alpha.setProgress(Color.alpha(builder.initialColor));
        // A one-element array, so the listener and the button lambda share the current colour that
        // the positive button reads.
        final int[] color = {builder.initialColor};
        indicator.setBackgroundColor(color[0]);
        value.setText(String.format("#%08X", color[0]));

        final SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The colour is rebuilt from all bars, not just the one that moved. Alpha comes
                // from its bar only when enabled, otherwise from the starting colour. Value comes
                // from the brightness bar only when enabled, otherwise from the starting colour's
                // HSV.
                color[0] = Color.HSVToColor(builder.alpha ? alpha.getProgress() : Color.alpha(builder.initialColor), new float[]{
                        hue.getProgress(), saturation.getProgress() / 100f,
                        builder.brightness ? brightness.getProgress() / 100f : hsv[2]});
                indicator.setBackgroundColor(color[0]);
                // %08X prints all four bytes, alpha first, in upper case with leading zeros.
                value.setText(String.format("#%08X", color[0]));
                observer.onColor(color[0], fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        hue.setOnSeekBarChangeListener(change);
        saturation.setOnSeekBarChangeListener(change);
        brightness.setOnSeekBarChangeListener(change);
        // All four bars share one listener, so any move refreshes the same colour state.
        alpha.setOnSeekBarChangeListener(change);

        // Cancel has no listener and only closes the dialog; onColorPicked receives color[0] as it
        // stands when the positive button is pressed.
        new AlertDialog.Builder(builder.context)
                .setView(view)
                .setPositiveButton(builder.okTitle, (d, w) -> observer.onColorPicked(color[0]))
                .setNegativeButton(builder.cancelTitle, null)
                .show();
    }
}
