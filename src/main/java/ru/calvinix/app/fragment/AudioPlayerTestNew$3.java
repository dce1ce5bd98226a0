package ru.calvinix.app.fragment;

import android.media.AudioManager;
import android.widget.SeekBar;

public class AudioPlayerTestNew$3 implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayerTestNew this$0;

    public AudioPlayerTestNew$3(AudioPlayerTestNew this$0) {
        this.this$0 = this$0;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the stream volume. Progress set from code is ignored, so syncing
        // the bar cannot loop back.
        if (fromUser) {
            try {
                this.this$0.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            } catch (Exception e) {
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
