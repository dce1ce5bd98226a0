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
public class AudioPlayerTestNew$5 implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew this$0;

    public AudioPlayerTestNew$5(AudioPlayerTestNew this$0) {
        this.this$0 = this$0;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // This is skipped when the flag is off, the position has not changed, or there is no
        // playlistManager.
        if (!(!this.this$0.clikplayelist || this.this$0.selectedPosition == position || this.this$0.playlistManager == null)) {
            try {
                this.this$0.selectedPosition = position;
                // Playback starts only when oldTitle equals newTitle. Otherwise just the position
                // is recorded.
                if (this.this$0.oldTitle.equals(this.this$0.newTitle)) {
                    if (this.this$0.playlistManager.getCurrentItem() != null) {
                        this.this$0.startPlayback(true);
                    } else if (this.this$0.playlistManager.getCurrentItem() == null && this.this$0.songList.size() > 0) {
                        // When there is no current item but songList has entries, the manager is
                        // set up first and its result goes to startPlayback.
                        this.this$0.startPlayback(this.this$0.setupPlaylistManager());
                    } else {
                        Toast toast = Toast.makeText(this.this$0.content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView vTextView = toast.getView().findViewById(android.R.id.message);
                            View vView = toast.getView();
                            if (!(vTextView == null || vView == null)) {
                                vTextView.setTextColor(Color.WHITE);
                                try {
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
        this.this$0.clikplayelist = false;
        this.this$0.selectedPosition = position;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
