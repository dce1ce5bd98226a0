/*
 * Reacts to picks in the playlist spinner of an AudioPlayerTestNew and reads and writes that
 * player's fields directly. A pick counts only when clikplayelist is set, the position differs
 * from selectedPosition and a playlistManager exists. It then records the position and either
 * plays the current item, first sets up the manager from songList, or shows a red error toast.
 * Every call ends by clearing the flag and storing the position, so the flag must be set again
 * before each selection that should play.
 */
package ru.calvinix.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Playlist spinner listener. Only a selection made while clikplayelist is set can start playback.
 */
public class LoadingPlaylistSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew player;

    public LoadingPlaylistSpinnerListener(AudioPlayerTestNew player) {
        this.player = player;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // This is skipped when the flag is off, the position has not changed, or there is no
        // playlistManager.
        if (!(!this.player.clikplayelist || this.player.selectedPosition == position || this.player.playlistManager == null)) {
            try {
                // Recorded before the title check, so the position changes even when nothing is
                // played.
                this.player.selectedPosition = position;
                // Playback starts only when oldTitle equals newTitle. Otherwise just the position
                // is recorded.
                if (this.player.oldTitle.equals(this.player.newTitle)) {
                    if (this.player.playlistManager.getCurrentItem() != null) {
                        this.player.startPlayback(true);
                    } else if (this.player.playlistManager.getCurrentItem() == null && this.player.songList.size() > 0) {
                        // When there is no current item but songList has entries, the manager is
                        // set up first and its result goes to startPlayback.
                        this.player.startPlayback(this.player.setupPlaylistManager());
                    } else {
                        Toast toast = Toast.makeText(this.player.content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                        // Centred on screen; the styling below reaches into the toast's default
                        // view.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // Any failure while styling, such as a missing view, is caught, and the
                        // plain toast is still shown.
                        try {
                            TextView vTextView = toast.getView().findViewById(android.R.id.message);
                            View vView = toast.getView();
                            if (!(vTextView == null || vView == null)) {
                                vTextView.setTextColor(Color.WHITE);
                                try {
                                    // Text alignment exists only from API 17, so older devices
                                    // keep the default alignment.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        vTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e) {
                                }
                                // Red background marks the error toast for a playlist that is not
                                // loaded.
                                vView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception e2) {
                        }
                        toast.show();
                    }
                }
            } catch (Exception e3) {
            }
        }
        // The flag is cleared and the position stored on every call, so a later selection set from
        // code does not start playback.
        this.player.clikplayelist = false;
        this.player.selectedPosition = position;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
