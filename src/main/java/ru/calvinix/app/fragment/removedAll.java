/*
 * Removes the downloads of the tracks in the fragment's songList, working off the main thread
 * while a spinner dialog names the track being handled. For each track the book URL is checked
 * first, and states 2, 3 and 4 toggle it. Only when its state is 1 is the direct file link from a
 * positive id checked, and it is toggled for the same states. Each toggle follows a 1-second pause
 * and passes all as true to DownloadTracker.toggleDownload.
 */
package ru.calvinix.app.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Iterator;

import ru.calvinix.app.model.Song;

public class removedAll extends AsyncTask<Void, String, Void> {
    private ProgressDialog progressDialog = null;

    private final DownloadFragment fragment;

    removedAll(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    protected Void doInBackground(Void... params) {

        // Any exception outside the inner catches ends the whole loop silently, so the remaining
        // tracks are skipped.
        try {
            Iterator iterator = fragment.songList.iterator();
            while (iterator.hasNext()) {
                Song sample = (Song) iterator.next();
                // Tracks are skipped while downloadTracker is null.
                if (fragment.downloadTracker != null) {

                    String url = "";
                    try {
                        url = sample.getUrlBook();
                    } catch (Exception e) {
                        url = "";
                    }

                    final Uri uri = Uri.parse(url);
                    final int toggleState = fragment.downloadTracker.isDownloaded(uri);

                    // Unlike downloadAll, the book URL is checked first even when the track has a
                    // direct link.
                    if (toggleState == 2 || toggleState == 3 || toggleState == 4) {
                        // Short pause before each track
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }

                        try {
                            publishProgress(sample.getTitle());
                        } catch (Exception e) {
                        }

                        try {
                            fragment.downloadTracker.toggleDownload(true, sample.getTitle(), uri, "mp3");
                        } catch (Exception e) {
                            // A failed toggle of a book URL stops the loop instead of moving on to
                            // the next track.
                            break;
                        }
                    } else if (toggleState == 1) {
                        long id = 0L;
                        try {
                            id = sample.getId();
                        } catch (Exception e) {
                            id = 0L;
                        }

                        Uri uri2 = null;
                        if (id > 0) {
                            uri2 = Uri.parse("https://izib.uk/file" + id + ".mp3");
                        }

                        if (uri2 != null) {
                            final int toggleState2 = fragment.downloadTracker.isDownloaded(uri2);

                            // A direct link in state 1 gets no pause, no progress message and no
                            // toggle.
                            if (toggleState2 == 2 || toggleState2 == 3 || toggleState2 == 4) {
                                // Short pause before each track
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {

                                }

                                try {
                                    publishProgress(sample.getTitle());
                                } catch (Exception e) {

                                }

                                fragment.downloadTracker.toggleDownload(true, sample.getTitle(), uri2, "mp3");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (progressDialog != null)
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
    }

    @Override
    protected void onPreExecute() {
        try {
            // Uses the fragment's activity as context; if this fails, the task runs without a
            // dialog.
            progressDialog = new ProgressDialog(fragment.content);
            progressDialog.setTitle("Удаление");
            progressDialog.setMessage("Удаляю...");
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onProgressUpdate(String... text) {

        if (progressDialog != null)
            try {
                // Arrays.toString wraps the title in brackets, e.g. [Track].
                progressDialog.setMessage("Удаляю " + Arrays.toString(text));
            } catch (Exception e) {
            }
    }
}
