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
public class AudioPlayerTestNew$6 implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew this$0;

    public AudioPlayerTestNew$6(AudioPlayerTestNew this$0) {
        this.this$0 = this$0;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing happens without the flag, on the same position, or without a playlistManager.
        if (!(!this.this$0.clikplayelist || this.this$0.selectedPosition == position || this.this$0.playlistManager == null)) {
            try {
                this.this$0.selectedPosition = position;
                // Playback happens only when oldTitle equals newTitle. Otherwise only
                // selectedPosition changes.
                if (this.this$0.oldTitle.equals(this.this$0.newTitle)) {
                    if (this.this$0.playlistManager.getCurrentItem() != null) {
                        this.this$0.startPlayback(true);
                    } else if (this.this$0.playlistManager.getCurrentItem() == null && this.this$0.songList.size() > 0) {
                        // With no current item but a non-empty songList, setupPlaylistManager runs
                        // before startPlayback.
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
        // This always resets the flag and records the position, so only the next flagged selection
        // can start playback.
        this.this$0.clikplayelist = false;
        this.this$0.selectedPosition = position;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
