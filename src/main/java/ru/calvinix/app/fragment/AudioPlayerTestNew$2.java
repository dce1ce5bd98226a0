package ru.calvinix.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;

/**
 * Sleep-timer spinner listener. It turns the chosen entry into hours and minutes for the two
 * pickers.
 */
public class AudioPlayerTestNew$2 implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew this$0;
    public final NumberPicker val$hours;
    public final NumberPicker val$minut;

    public AudioPlayerTestNew$2(AudioPlayerTestNew this$0, NumberPicker numberPicker, NumberPicker numberPicker2) {
        this.this$0 = this$0;
        this.val$hours = numberPicker;
        this.val$minut = numberPicker2;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int postiton, long arg3) {
        // This runs on a new position, or on any selection while timText is still 0. Once entry 9
        // has set timText, choosing the same entry again does nothing.
        if (this.this$0.timText == 0 || this.this$0.time != postiton) {
            long timduration;
            long hudration = 0;
            this.this$0.time = postiton;
            // Map the selected timer entry to hours and minutes for the pickers
            switch (this.this$0.time) {
                case 0:
                    timduration = 10;
                    break;
                case 1:
                    timduration = 20;
                    break;
                case 2:
                    timduration = 30;
                    break;
                case 3:
                    timduration = 45;
                    break;
                case 4:
                    timduration = 0;
                    hudration = 1;
                    break;
                // Example: entry 5 sets 1 hour and 30 minutes.
                case 5:
                    timduration = 30;
                    hudration = 1;
                    break;
                case 6:
                    timduration = 0;
                    hudration = 2;
                    break;
                case 7:
                    timduration = 30;
                    hudration = 2;
                    break;
                case 8:
                    timduration = 0;
                    hudration = 3;
                    break;
                // Entry 9 sets both pickers to 0 and also sets timText.
                case 9:
                    timduration = 0;
                    this.this$0.timText = 12345678;
                    break;
                // Positions past 9 give 0 hours and 0 minutes.
                default:
                    timduration = 0;
                    break;
            }
            // Each picker is set in its own guard, so a failure on hours does not stop the minutes
            // from updating.
            try {
                this.val$hours.setValue((int) hudration);
            } catch (Exception e) {
            }
            try {
                this.val$minut.setValue((int) timduration);
            } catch (Exception e2) {
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
