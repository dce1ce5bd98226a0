/*
 * Runs in the background over a copy of the fragment's song list, passing one file per second to
 * toggleDownload while a spinner dialog shows the current title. onPreExecute creates the dialog,
 * and doInBackground walks the copy and publishes each title. onPostExecute then dismisses the
 * dialog, empties songList and refreshes mAdapter2. The fragment's downloadTracker, songList,
 * mAdapter2, linearLayout and content are used directly.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ru.calvinix.app.model.Song;

/**
 * Passes every file in the list to toggleDownload(true, …) in the background, behind a cancelable
 * spinner. Afterwards it empties the fragment's list and hides the selection bar.
 */
@SuppressLint("StaticFieldLeak")
public class RemoveAllTask extends AsyncTask<Void, String, Void> {
    public final listdownload fragment;
    /**
     * Raw list; doInBackground treats every element as a Song, so any other element ends the loop
     * through the outer catch.
     */
    public ArrayList songs;
    public ProgressDialog progressDialog = null;

    public RemoveAllTask(listdownload fragment, ArrayList songs) {
        this.fragment = fragment;
        // Works on a copy, so UI-thread changes to songList do not affect the loop.
        this.songs = new ArrayList<>(songs);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            for (Song song : (ArrayList<Song>) songs) {
                String heshText = "";
                try {
                    heshText = song.getUrlBook();
                } catch (Exception ignored) {
                }
                Uri uri = Uri.parse(heshText);
                // With no downloadTracker every entry is skipped, yet onPostExecute still empties
                // the list.
                if (uri != null && fragment.downloadTracker != null) {
                    try {
                        // One file per second. The dialog shows the current title.
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                    try {
                        publishProgress(song.getTitle()
                        );
                    } catch (Exception ignored) {
                    }
                    // Not wrapped in its own try, so an exception here ends the whole loop through
                    // the outer catch and the remaining songs are not passed on.
                    fragment.downloadTracker.toggleDownload(true, song.getTitle(), uri, "mp3");
                }
            }


        } catch (Exception ignored) {
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is null if creating it failed; a failure while dismissing it is ignored.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        if (fragment.mAdapter2 != null) {
            // songList is cleared in place, so the adapter is handed the same list, now empty.
            if (fragment.songList.size() > 0) {
                fragment.songList.clear();
            }
            try {
                fragment.mAdapter2.setSampleGroups(fragment.songList);
            } catch (Exception ignored) {
            }
        }

        // The selection bar is hidden whatever happened in the loop.
        fragment.linearLayout.setVisibility(View.GONE);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        try {
            this.progressDialog = new ProgressDialog(fragment.content);
            progressDialog.setTitle("Удаление");
            progressDialog.setMessage("Удаляю...");
            // Cancelling only dismisses the dialog; there is no cancel listener, so the background
            // loop keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (progressDialog != null) {
            try {
                // Arrays.toString wraps the single title in brackets, as in "Удаляю [Chapter 1]".
                progressDialog.setMessage("Удаляю " + Arrays.toString(values));
            } catch (Exception ignored) {
            }
        }
    }
}
