/*
 * Same three-stage AsyncTask as the folder removal, but a file is selected by comparing its title
 * with parts cut from the group name title1. doInBackground splits the snapshot in songs into
 * files handed to fragment.downloadTracker and files kept in songnew. onPostExecute regroups
 * songnew and writes songList, songListBook and the adapter mode back to the fragment.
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
 * Passes the files of one book group, chosen by title, to the tracker and keeps the rest. It then
 * rebuilds the lists the same way RemoveByFolderTask does.
 */
@SuppressLint("StaticFieldLeak")
public class RemoveByTitleTask extends AsyncTask<Void, String, Void> {
    public final listdownload fragment;
    public ArrayList songs;
    public ArrayList songnew;
    public String title1;
    public ProgressDialog progressDialog = null;

    public RemoveByTitleTask(listdownload fragment, ArrayList songs, String title1) {
        this.fragment = fragment;
        // A shallow copy, so changes to the caller's list during the run do not affect the loop.
        this.songs = new ArrayList<>(songs);
        this.songnew = new ArrayList<>();
        this.title1 = title1;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            String temTitle = "";
            String temTitle1 = "";
            // title1 is a group name such as "Book (10)". temTitle is "Book " (the text before the
            // last "("), and temTitle1 is "10" (from there to the last character).
            if (!TextUtils.isEmpty(title1)) {
                try {
                    // For a title1 without "(", lastIndexOf gives -1 and this substring throws.
                    // temTitle then stays empty, so every file is kept below.
                    temTitle = title1.substring(0, title1.lastIndexOf("("));
                } catch (Exception ignored) {
                }
                try {
                    // Drops the final character of title1 whatever it is, so the count is only
                    // right when title1 ends with ")".
                    temTitle1 = title1.substring(title1.lastIndexOf("(") + 1, title1.length() - 1);
                } catch (Exception ignored) {
                }
            }

            // An exception escaping the loop ends it silently. Files not yet reached are then in
            // neither songnew nor handed over.
            for (Song song : (ArrayList<Song>) songs) {
                String heshText = song.getUrlBook();
                String title = song.getTitle();
                // A file is selected when its title starts with temTitle and contains "из " +
                // temTitle1, e.g. "Book (3 из 10)". If any value is empty, the file is kept.
                if (TextUtils.isEmpty(heshText) || TextUtils.isEmpty(title1) || fragment.downloadTracker == null || TextUtils.isEmpty(temTitle) || TextUtils.isEmpty(temTitle1) || TextUtils.isEmpty(title) || !title.startsWith(temTitle) || !title.contains("из " + temTitle1)) {
                    songnew.add(song);
                } else {
                    String heshText1 = "";
                    try {
                        heshText1 = song.getUrlBook();
                    } catch (Exception ignored) {
                    }
                    Uri uri = Uri.parse(heshText1);
                    if (uri != null) {
                        try {
                            // One second per selected file, so a group of twenty files holds the
                            // dialog for at least twenty seconds.
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                        try {
                            publishProgress(song.getTitle()
                            );
                        } catch (Exception ignored) {
                        }
                        // Files that get here are the only ones missing from songnew, and so from
                        // the rebuilt lists.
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
        // The dialog closes before the lists are rebuilt.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Regroups the remaining files with the same rule as RemoveByFolderTask.
        if (!songnew.isEmpty()) {
            ArrayList<Song> songm = new ArrayList<>();
            String lastName = "";
            for (Object o : songnew) {
                Song song = (Song) o;
                String songTitle = song.getTitle();
                String countPart = "";
                try {
                    // For "Part (12 из 40)" the cut runs from after the last "(" through "из ",
                    // giving "12 из ". Removing it leaves "Part (40)", the group name.
                    if (songTitle.contains("(") && songTitle.contains("из ")) countPart = songTitle.substring(songTitle.lastIndexOf("(") + 1, songTitle.lastIndexOf("из ") + 3);
                } catch (Exception ignored) {
                }
                String temName = "";
                try {
                    if (!TextUtils.isEmpty(countPart)) {
                        temName = songTitle.replace(countPart, "").trim();
                    } else {
                        // Titles with no count keep only the text before the last "(". Titles with
                        // no "(" throw here and get an empty name.
                        temName = songTitle.substring(0, songTitle.lastIndexOf("(")).trim();
                    }
                } catch (Exception ignored) {
                }

                // An empty lastName means no group was added yet or the previous file had no name.
                // Either way this name is added without the duplicate check.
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
                    // continue skips the lastName update at the end of the loop, so a skipped file
                    // leaves lastName unchanged.
                    if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(songTitle) || songTitle.contains(lastName)) {
                        continue;
                    }
                    try {
                        // children stays true unless an existing group has exactly this name.
                        boolean children = true;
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
                // Carries this file's name to the next file; an empty name lets the next named
                // file start a group directly.
                lastName = temName;

            }
            // No groups are left, so the toggle is hidden, songListBook is cleared, and the
            // remaining files are shown.
            if (songm.isEmpty()) {
                fragment.showbook.setVisibility(View.GONE);
                if (fragment.mAdapter2 != null) {
                    try {
                        fragment.show = false;
                        // Leaves book mode in the adapter to match the hidden toggle.
                        fragment.mAdapter2.setBook(false);

                        try {
                            fragment.songList = new ArrayList<>(songnew);
                        } catch (Exception ignored) {
                        }


                        try {
                            // Cleared only inside the mAdapter2 check; without an adapter,
                            // songListBook keeps its earlier value.
                            fragment.songListBook = new ArrayList<>();
                        } catch (Exception ignored) {
                        }
                        fragment.mAdapter2.setSampleGroups(fragment.songList);
                    } catch (Exception ignored) {
                    }
                }

            } else {
                if (fragment.mAdapter2 != null) {
                    try {
                        // Fixed label for the toggle while groups are shown.
                        fragment.showbook.setText("Файлы");
                        fragment.show = true;
                        fragment.mAdapter2.setBook(true);

                        try {
                            fragment.songList = new ArrayList<>(songnew);
                        } catch (Exception ignored) {
                        }

                        try {
                            fragment.songListBook = new ArrayList<>(songm);
                        } catch (Exception ignored) {
                        }
                        fragment.mAdapter2.setSampleGroups(fragment.songListBook);
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            // songnew is empty here, so both lists end up empty and the selection bar is hidden.
            if (fragment.mAdapter2 != null) {
                try {
                    fragment.songList = new ArrayList<>(songnew);
                } catch (Exception ignored) {
                }

                try {
                    fragment.songListBook = new ArrayList<>();
                } catch (Exception ignored) {
                }

                try {
                    fragment.mAdapter2.setSampleGroups(fragment.songList);
                } catch (Exception ignored) {
                }
            }
            // Hidden even when mAdapter2 is null.
            fragment.linearLayout.setVisibility(View.GONE);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        try {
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
                // The title arrives wrapped in brackets by Arrays.toString, e.g. "[Part (12 из
                // 40)]".
                progressDialog.setMessage("Удаляю " + Arrays.toString(values));
            } catch (Exception ignored) {
            }
        }
    }
}
