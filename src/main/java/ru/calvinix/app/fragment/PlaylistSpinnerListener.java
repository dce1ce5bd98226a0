/*
 * Handles selections in the playlist spinner for the audioPlayer of the BookPageLoadTask. A
 * selection starts playback only when clikplayelist is set, the position differs from
 * selectedPosition and a playlist manager exists. Playback then starts directly, or after
 * setupPlaylistManager when no item is current, or a red centred toast is shown when songList is
 * empty. Every call ends by clearing clikplayelist and recording the position, so selections made
 * without the flag only store the index.
 */
package ru.calvinix.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

public class PlaylistSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BookPageLoadTask task;
    public PlaylistSpinnerListener(BookPageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (task.audioPlayer.clikplayelist && task.audioPlayer.selectedPosition != position && task.audioPlayer.playlistManager != null) {
            try {
                // Stored before any playback call is made.
                task.audioPlayer.selectedPosition = position;
                if (task.audioPlayer.oldTitle.equals(task.audioPlayer.newTitle)) {
                    if (task.audioPlayer.playlistManager.getCurrentItem() != null) {
                        task.audioPlayer.startPlayback(true);
                    } else if (task.audioPlayer.playlistManager.getCurrentItem() == null) {
                        if (task.audioPlayer.songList.size() > 0) {
                            // The result of setupPlaylistManager is passed as the startPlayback
                            // argument.
                            task.audioPlayer.startPlayback(task.audioPlayer.setupPlaylistManager());
                        } else {
                            Toast customtoastBut = Toast.makeText(task.audioPlayer.content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                            customtoastBut.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                // getView can return null for a standard toast on newer Android
                                // versions. Styling then fails inside the try, and the toast is
                                // still shown unstyled.
                                TextView text2 = customtoastBut.getView().findViewById(android.R.id.message);
                                View toastView2 = customtoastBut.getView();
                                if (text2 != null && toastView2 != null) {
                                    text2.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            text2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    toastView2.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception ignored) {

                            }

                            customtoastBut.show();
                        }
                    }


                }
            } catch (Exception ignored) {
            }
        }
        // Runs whether or not the selection acted, including after a swallowed exception.
        task.audioPlayer.clikplayelist = false;
        task.audioPlayer.selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
