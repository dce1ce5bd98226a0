package ru.calvinix.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ru.calvinix.app.R;

/**
 * Drag listener for the playback seek bar. It records the dragged position and seeks only when the
 * drag is released.
 */
public class AudioPlayerTestNew$SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayerTestNew player;

    AudioPlayerTestNew$SeekBarChanged(AudioPlayerTestNew player) {
        this.player = player;
        seekPosition = -1;
    }

    /**
     * -1 means no drag is pending. It is reset to -1 after each seek is handed off.
     */
    public int seekPosition;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Events are handled only while the displayed title matches the loaded one. Otherwise all
        // progress changes are ignored.
        if (player.oldTitle.equals(player.newTitle)) {
            // One-shot flag: it swallows exactly one progress change, then clears itself so later
            // changes are handled.
            if (player.saveSeekbar == 1) {
                player.saveSeekbar = 0;
                return;
            }
            // Programmatic progress updates must not overwrite the dragged position.
            if (!fromUser) {
                return;
            }
            seekPosition = progress;
            player.currentPositionView.setText(player.formatMs(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // A drag starts a seek only while audio is playing. Otherwise the user gets a hint
        // instead.
        if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null && player.playlistManager.getAudioApi() != null && player.playlistManager.getAudioApi().isPlaying()) {
            player.userInteracting = true;
            seekPosition = seekBar.getProgress();
        } else if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null) {

            Toast toast = Toast.makeText(player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

            // If the toast view or its message text is missing, styling is skipped and the toast
            // still shows with the default look.
            try {
                // Получаем TextView сообщения
                TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);

                // Получаем View (фон) сообщения
                View messageView = toast.getView();

                if (textView != null && messageView != null) {
                    textView.setTextColor(Color.WHITE);
                    try {
                        // setTextAlignment exists only from API 17.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //v17
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } catch (Exception ignored) {
                    }
                    messageView.setBackgroundColor(Color.parseColor("#3F51B5"));
                }
            } catch (Exception ignored) {
            }
            toast.show();

        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null && player.playlistManager.getAudioApi() != null && player.playlistManager.getAudioApi().isPlaying()) {
            player.userInteracting = false;
            // The seek goes to the last dragged position, not the bar's current progress.
            player.playlistManager.invokeSeekEnded(seekPosition);
            seekPosition = -1;
        } else if (player.oldTitle.equals(player.newTitle) && player.playlistManager != null && player.playlistManager.getCurrentItem() != null) {

            Toast toast = Toast.makeText(player.content, R.string.start_playback_first, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

            try {

                // Получаем TextView сообщения
                TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);

                // Получаем View (фон) сообщения
                View messageView = toast.getView();

                if (textView != null && messageView != null) {
                    textView.setTextColor(Color.WHITE);
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //v17
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } catch (Exception ignored) {
                    }
                    messageView.setBackgroundColor(Color.parseColor("#3F51B5"));
                }
            } catch (Exception ignored) {
            }
            toast.show();

        }

    }
}
