/*
 * Starts downloads for the tracks in the fragment's songList whose state is 1, working off the
 * main thread while a spinner dialog shows the title of the track being handled. A track with a
 * positive id is judged and started by its direct file link, and other tracks by their book URL.
 * Each start goes through DownloadFragment.onSampleDownloadButtonClicked with all set to true.
 */
package ru.calvinix.app.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.Iterator;

import ru.calvinix.app.model.Song;

public class downloadAll extends AsyncTask<Void, String, Void> {
    private ProgressDialog progressDialog = null;
    private final DownloadFragment fragment;

    downloadAll(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Expects downloadTracker to be non-null; the start button checks this before executing.
     */
    protected Void doInBackground(Void... params) {

        Iterator iterator = fragment.songList.iterator();

        while (iterator.hasNext()) {

            Song sample = (Song) iterator.next();
            int toggleState = 1;

            String url = "";
            try {
                url = sample.getUrlBook();
            } catch (Exception e) {
                url = "";
            }

            final Uri uri = Uri.parse(url);
            toggleState = fragment.downloadTracker.isDownloaded(uri);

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

            // With an id, the 1-second pause comes before the state check, so every such track
            // costs about a second even when it is skipped; ten tracks take at least ten seconds.
            if (uri2 != null) {
                final int toggleState2 = fragment.downloadTracker.isDownloaded(uri2);

                // Short pause before each track
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                try {
                    publishProgress(sample.getTitle());
                } catch (Exception e) {
                }
                // Only state 1 starts a download; tracks in other states are left as they are.
                if (toggleState2 == 1)
                    fragment.onSampleDownloadButtonClicked(true, sample);
            } else if (toggleState == 1) {

                // Short pause before each track
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                try {
                    publishProgress(sample.getTitle());
                } catch (Exception e) {

                }

                fragment.onSampleDownloadButtonClicked(true, sample);
            }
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
            // Uses the fragment's activity as context; if this fails, progressDialog stays null
            // and the task runs without a dialog.
            progressDialog = new ProgressDialog(fragment.content);
            progressDialog.setTitle("Загрузка");
            progressDialog.setMessage("Загружаю...");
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
                progressDialog.setMessage("Загружаю " + Arrays.toString(text));
            } catch (Exception e) {
            }
    }
}
