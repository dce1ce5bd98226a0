/*
 * Reacts to a selection in the playlist spinner through the fields of the AudioPlayerTestNew it
 * holds: clikplayelist, selectedPosition, oldTitle, newTitle, playlistManager and songList. A
 * caller must set clikplayelist before a selection it wants acted on. Every call clears the flag
 * again, so selections made without it only move selectedPosition.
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
 * Playlist spinner listener, with the same rules as the other one: playback starts only for a
 * selection made while clikplayelist is set.
 */
public class RestoredPlaylistSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew player;

    public RestoredPlaylistSpinnerListener(AudioPlayerTestNew player) {
        this.player = player;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing happens without the flag, on the same position, or without a playlistManager.
        if (!(!this.player.clikplayelist || this.player.selectedPosition == position || this.player.playlistManager == null)) {
            // Any exception in this block, such as one from a null oldTitle, is dropped, and the
            // flag reset below still runs.
            try {
                // Stored before the title check, so the position counts as current even when
                // playback is not started.
                this.player.selectedPosition = position;
                // Playback happens only when oldTitle equals newTitle. Otherwise only
                // selectedPosition changes.
                if (this.player.oldTitle.equals(this.player.newTitle)) {
                    if (this.player.playlistManager.getCurrentItem() != null) {
                        // A current item already exists, so playback starts without setting the
                        // playlist up again.
                        this.player.startPlayback(true);
                    } else if (this.player.playlistManager.getCurrentItem() == null && this.player.songList.size() > 0) {
                        // With no current item but a non-empty songList, setupPlaylistManager runs
                        // before startPlayback.
                        this.player.startPlayback(this.player.setupPlaylistManager());
                    } else {
                        // Neither a current item nor any songs: a long error toast is shown
                        // instead of playing.
                        Toast toast = Toast.makeText(this.player.content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            // If getView returns null, this line throws. The catch below then
                            // skips the styling, and the toast is still shown plain.
                            TextView vTextView = toast.getView().findViewById(android.R.id.message);
                            View vView = toast.getView();
                            if (!(vTextView == null || vView == null)) {
                                vTextView.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment exists from API 17, so older devices keep
                                    // the default alignment.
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
        // This always resets the flag and records the position, so only the next flagged selection
        // can start playback.
        this.player.clikplayelist = false;
        this.player.selectedPosition = position;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
