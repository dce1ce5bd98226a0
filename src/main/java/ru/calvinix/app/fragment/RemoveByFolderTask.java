/*
 * Runs as an AsyncTask whose stages share this object's fields. onPreExecute opens a spinner
 * dialog. doInBackground splits the snapshot in songs into files handed to
 * fragment.downloadTracker and files kept in songnew. onPostExecute runs on the UI thread,
 * rebuilds the fragment's songList and songListBook from songnew and refreshes mAdapter2. Almost
 * every step swallows its own exceptions, so a failure still lets the task reach its end with
 * whatever songnew holds by then.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ru.calvinix.app.model.Song;

/**
 * Passes the files whose URL starts with url to the tracker and keeps the others in songnew. It
 * then rebuilds the file and book lists from what is left, and shows the book list if any group
 * remains.
 */
@SuppressLint("StaticFieldLeak")
public class RemoveByFolderTask extends AsyncTask<Void, String, Void> {
    public final listdownload fragment;
    public ArrayList songs;
    /**
     * Filled only by doInBackground and read only by onPostExecute. AsyncTask runs these in that
     * order, so no locking is used.
     */
    public ArrayList songnew;
    public String url;
    /**
     * Stays null if onPreExecute could not create the dialog; the later stages check for that.
     */
    public ProgressDialog progressDialog = null;

    public RemoveByFolderTask(listdownload fragment, ArrayList songs, String url) {
        this.fragment = fragment;
        // A shallow copy, so the background loop is not disturbed if the caller's list is replaced
        // or changed while the task runs.
        this.songs = new ArrayList<>(songs);
        this.songnew = new ArrayList<>();
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An exception not caught inside the loop ends it. Files not yet reached are then
            // neither handed over nor kept in songnew.
            for (Song song : (ArrayList<Song>) songs) {
                String heshText = song.getUrlBook();
                // A file is kept if any value needed for the match is empty or there is no
                // tracker.
                if (TextUtils.isEmpty(heshText) || TextUtils.isEmpty(url) || !heshText.startsWith(url) || fragment.downloadTracker == null) {
                    songnew.add(song);
                } else {
                    // Reads the URL again inside its own try; if that read throws, the empty
                    // string is parsed instead.
                    String heshText1 = "";
                    try {
                        heshText1 = song.getUrlBook();
                    } catch (Exception ignored) {
                    }
                    Uri uri = Uri.parse(heshText1);
                    if (uri != null) {
                        try {
                            // Each handed-over file waits one second first, so ten matching files
                            // take at least ten seconds on this background thread.
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                        try {
                            // Queues onProgressUpdate on the UI thread with this title before the
                            // hand-off below.
                            publishProgress(song.getTitle()
                            );
                        } catch (Exception ignored) {
                        }
                        // Only files that reach this call are left out of songnew, so only they
                        // drop out of the rebuilt lists.
                        fragment.downloadTracker.toggleDownload(true, song.getTitle(), uri, "mp3");
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        // Closed before any list work, whatever happens below.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Regroups the remaining files with the fragment's rule: "Book (3 из 10)" becomes "Book
        // (10)", the first file with a name starts a group, a file without one starts none, and equal
        // names are added once.
        if (!songnew.isEmpty()) {
            ArrayList<Song> songm = new ArrayList<>();
            String lastName = "";
            for (Object o : songnew) {
                Song song = (Song) o;
                String songTitle = song.getTitle();
                String countPart = "";
                try {
                    // Cuts from just after the last "(" through "из ". For "Book (3 из 10)" that
                    // is "3 из ", and the replace below then leaves "Book (10)". The replace
                    // removes every copy of that text in the title.
                    if (songTitle.contains("(") && songTitle.contains("из ")) countPart = songTitle.substring(songTitle.lastIndexOf("(") + 1, songTitle.lastIndexOf("из ") + 3);
                } catch (Exception ignored) {
                }
                String temName = "";
                try {
                    if (!TextUtils.isEmpty(countPart)) {
                        temName = songTitle.replace(countPart, "").trim();
                    } else {
                        // Without "из ", the name is the text before the last "(", e.g. "Chapter
                        // (intro)" gives "Chapter". Without any "(", substring throws and temName
                        // stays empty.
                        temName = songTitle.substring(0, songTitle.lastIndexOf("(")).trim();
                    }
                } catch (Exception ignored) {
                }

                // lastName is also empty right after a file that had no name, so the next named
                // file is added here without the duplicate scan below.
                if (lastName.isEmpty() && !TextUtils.isEmpty(temName)) {
                    try {
                        temName = temName.replace(" )", ")");
                    } catch (Exception ignored) {
                    }
                    try {
                        songm.add(new Song(temName, song.getUrlBook()));
                    } catch (Exception ignored) {
                    }
                } else {
                    // Also skips files whose title contains the previous name, e.g. "Book (10)
                    // extra" after "Book (10)". continue bypasses the update of lastName, so it
                    // keeps its value.
                    if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(songTitle) || songTitle.contains(lastName)) {
                        continue;
                    }
                    try {
                        boolean children = true;
                        // Linear scan of the groups built so far, so a name already in songm is
                        // not added again.
                        for (int k = 0; k < songm.size(); k++) {
                            Song songm1 = songm.get(k);
                            String groupTitle = songm1.getTitle();
                            if (!temName.isEmpty() && !TextUtils.isEmpty(groupTitle)) {
                                if (groupTitle.equals(temName)) {
                                    children = false;
                                    break;
                                }
                            }
                        }
                        if (children && !temName.isEmpty()) {
                            try {
                                temName = temName.replace(" )", ")");
                            } catch (Exception ignored) {
                            }
                            songm.add(new Song(temName, song.getUrlBook()));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Only reached for files not skipped. A file with no name sets lastName back to
                // empty.
                lastName = temName;
            }

            // No groups are left, so the toggle is hidden and the remaining files are shown.
            if (songm.isEmpty()) {
                // Assigned before the mAdapter2 check, so songListBook is emptied even when there
                // is no adapter.
                fragment.songListBook = new ArrayList<>(songm);
                fragment.showbook.setVisibility(View.GONE);
                if (fragment.mAdapter2 != null) {
                    try {
                        fragment.show = false;
                        fragment.mAdapter2.setBook(false);

                        try {
                            // When an adapter exists, songList ends as a copy of songnew in this
                            // branch and the one below.
                            fragment.songList = new ArrayList<>(songnew);
                        } catch (Exception ignored) {
                        }
                        fragment.mAdapter2.setSampleGroups(fragment.songList);
                    } catch (Exception ignored) {
                    }
                }


            } else {
                // Groups remain, so the list stays in book mode with the rebuilt groups, and
                // songList gets the remaining files.
                if (fragment.mAdapter2 != null) {
                    try {
                        // The toggle gets this fixed label while book mode is on.
                        fragment.showbook.setText("Файлы");
                        fragment.show = true;
                        fragment.mAdapter2.setBook(true);

                        try {
                            fragment.songList = new ArrayList<>(songnew);
                        } catch (Exception ignored) {
                        }

                        fragment.songListBook = new ArrayList<>(songm);
                        fragment.mAdapter2.setSampleGroups(fragment.songListBook);
                    } catch (Exception ignored) {
                    }
                }
            }

        } else {
            // Nothing is left, so both lists are cleared and the selection bar is hidden.
            try {
                fragment.songList = new ArrayList<>();
            } catch (Exception ignored) {
            }
            try {
                fragment.songListBook = new ArrayList<>();
            } catch (Exception ignored) {
            }
            if (fragment.mAdapter2 != null) {
                try {
                    fragment.mAdapter2.setSampleGroups(fragment.songList);
                } catch (Exception ignored) {
                }
            }
            // Hidden whether or not an adapter exists.
            fragment.linearLayout.setVisibility(View.GONE);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        try {
            // If fragment.content is null or the dialog fails, the task runs without a dialog.
            this.progressDialog = new ProgressDialog(fragment.content);
            progressDialog.setTitle("Удаление");
            progressDialog.setMessage("Удаляю...");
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
                // Arrays.toString wraps the title in brackets, so the message reads "Удаляю [Book
                // (3 из 10)]".
                progressDialog.setMessage("Удаляю " + Arrays.toString(values));
            } catch (Exception ignored) {
            }
        }
    }
}
