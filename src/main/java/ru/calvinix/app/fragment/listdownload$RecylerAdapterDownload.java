package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.model.Song;

/**
 * listItems holds Songs, either files or book groups as set by bookshow. list holds the Realm
 * RecyclerItems, used only to find the book to open on a title tap.
 */
public final class listdownload$RecylerAdapterDownload extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final listdownload fragment;
    public boolean bookshow = false;
    public ArrayList listItems = new ArrayList<>();
    public List list = new ArrayList<>();

    public listdownload$RecylerAdapterDownload(listdownload fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the given list by reference, so later changes to the fragment's list show on the next
     * notify. Also hides the progress bar.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSampleGroups(ArrayList listItems) {
        if (fragment.progressBar != null && fragment.progressBar.getVisibility() == View.VISIBLE) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        this.listItems = listItems;
        notifyDataSetChanged();
    }

    /**
     * Does not notify: list is read only when a title is tapped.
     */
    public void setListItems(List listItems) {
        this.list = listItems;
    }

    public void setBook(boolean bookshow) {
        this.bookshow = bookshow;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_download,
                parent, false);
        return new listdownload$RecylerAdapterDownload$UserViewHolder(this, v);
    }


    @SuppressLint({"CheckResult", "NotifyDataSetChanged"})
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {

        if (holder instanceof listdownload$RecylerAdapterDownload$UserViewHolder) {
            final listdownload$RecylerAdapterDownload$UserViewHolder userViewHolder = (listdownload$RecylerAdapterDownload$UserViewHolder) holder;
            final Song song;
            try {
                song = (Song) listItems.get(position);
                String str = song.getTitle();
                userViewHolder.txtTitle.setText(str);
                userViewHolder.txtTitle.setFocusable(false);
                userViewHolder.txtTitle.setTag(song);
                String str1 = "";

                // Same name rule as the fragment: "Book (3 из 10)" becomes "Book (10)". Titles
                // without that pattern are used whole.
                try {
                    if (str.contains("(") && str.contains("из ")) str1 = str.substring(str.lastIndexOf("(") + 1, str.lastIndexOf("из ") + 3);
                } catch (Exception ignored) {
                }

                String temName = "";
                if (!TextUtils.isEmpty(str1)) {
                    try {
                        temName = str.replace(str1, "").trim();
                    } catch (Exception ignored) {
                    }
                }
                if (TextUtils.isEmpty(temName)) {
                    temName = str;
                }
                try {
                    temName = temName.replace(" )", ")");
                } catch (Exception ignored) {
                }
                final String pushName = temName;


                // Opens the first Realm book that matches this row, then stops searching.
                userViewHolder.txtTitle.setOnClickListener(v -> {

                    if (list != null && list.size() > 0) {
                        boolean findBook;
                        int size;
                        String file;
                        RecyclerItem item;
                        for (int zx = 0; zx < list.size(); zx++) {
                            item = (RecyclerItem) list.get(zx);
                            size = 0;
                            file = "";
                            findBook = false;
                            try {
                                // file is the book's file count in the group-name form, e.g. 10
                                // files gives "(10)".
                                size = item.getSize();
                                file = "(" + size + ")";
                            } catch (Exception ignored) {
                            }
                            String title1 = "";
                            try {
                                title1 = item.getTitle();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(item.getDeklamator1())) {

                                // Strips the "(читает <reader>)" suffix, then up to two leading
                                // numbering prefixes whose dot is in the first three characters,
                                // e.g. "12. Title" becomes "Title". If nothing is left, the full
                                // title is used.
                                title1 = title1.replace("(чита" + "ет " + item.getDeklamator1() + ")", "");

                                int indexof = 0;
                                try {
                                    indexof = title1.indexOf(".");
                                } catch (Exception ignored) {
                                }

                                try {
                                    if (indexof >= 0 && indexof < 3) {
                                        title1 = title1.substring(indexof + 2);
                                    }
                                    indexof = 0;
                                    try {
                                        indexof = title1.indexOf(".");
                                    } catch (Exception ignored) {
                                    }
                                    if (indexof >= 0 && indexof < 3) {
                                        title1 = title1.substring(indexof + 2);
                                    }
                                } catch (Exception ignored) {
                                }

                                if (TextUtils.isEmpty(title1)) {
                                    title1 = item.getTitle();
                                } else {
                                    title1 = title1.trim();
                                }
                            }

                            // Outside the file-host prefix, a file matches when its URL contains
                            // the book's temurl, or else by title and count. Under that prefix,
                            // only title plus a non-zero count matches.
                            if (TextUtils.isEmpty(song.getUrlBook()) || !song.getUrlBook().startsWith("https://izib.uk/file")) {
                                if (!TextUtils.isEmpty(item.getTemurl()) && !TextUtils.isEmpty(song.getUrlBook())) {
                                    if (song.getUrlBook().contains(item.getTemurl())) {
                                        findBook = true;
                                    } else {
                                        if (!TextUtils.isEmpty(title1) && !TextUtils.isEmpty(file) && pushName.contains(title1) && pushName.contains(file)) {
                                            findBook = true;
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(title1) && !TextUtils.isEmpty(file) && pushName.contains(title1) && pushName.contains(file)) {
                                        findBook = true;
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(item.getTitle()) && size > 0 && !TextUtils.isEmpty(title1) && !TextUtils.isEmpty(file) && pushName.contains(title1) && pushName.contains(file)) {
                                    findBook = true;
                                }
                            }

                            if (findBook) {
                                try {
                                    fragment.selectHref(item.getTime(), item.getPlus(), item.getDeklamator1Href(), item.getDeklamator2Href(), item.getAutor1Href(), item.getAutor2Href(), item.getId(), item.getUrl(), item.getDeklamator1(), item.getDeklamator2(), item.getRazdel(), item.getUrlrazdel(), item.getTitle(), item.getAutor1(), item.getAutor2(), item.getKratkoe(), item.getUrlImage());
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                        }
                    }
                });

                userViewHolder.downloadButton.setFocusable(false);
                userViewHolder.downloadButton.setTag(song);

                // In file mode the button acts on one file. In book mode it acts on every file of
                // the group.
                if (!bookshow) {
                    userViewHolder.downloadButton.setOnClickListener(v -> {
                        String str3 = "";
                        try {
                            str3 = song.getUrlBook();
                        } catch (Exception ignored) {
                        }
                        Uri newUri1 = Uri.parse(str3);
                        // For results 2 and 4, the row is removed at once. Otherwise only the
                        // tracker call is made and the row stays.
                        if (fragment.downloadTracker.isDownloaded(newUri1) == 2
                                || fragment.downloadTracker.isDownloaded(newUri1) == 4) {
                            fragment.downloadTracker.toggleDownload(false, song.getTitle(), newUri1, "mp3");

                            try {
                                fragment.songList.remove(position);
                            } catch (Exception ignored) {
                            }

                            try {
                                notifyItemRemoved(position);
                            } catch (Exception ignored) {
                            }

                            // position was captured at bind time. Rebinding the following rows
                            // refreshes their captured positions after the removal.
                            try {
                                notifyItemRangeChanged(position, listItems.size());
                            } catch (Exception ignored) {
                            }

                        } else {

                            fragment.downloadTracker.toggleDownload(false, song.getTitle(), newUri1, "mp3");
                        }

                    });
                } else {
                    userViewHolder.downloadButton.setOnClickListener(v -> {
                        String str3 = song.getUrlBook();
                        if (!TextUtils.isEmpty(str3)) {

                            // Outside the file-host prefix, a group's files share a directory: the
                            // file name is cut off and downloadAll1 handles every file under that
                            // directory. Under the prefix, downloadAll2 selects the files by
                            // title.
                            if (!str3.startsWith("https://izib.uk/file")) {
                                try {
                                    str3 = str3.substring(0, str3.lastIndexOf("/"));
                                } catch (Exception ignored) {
                                }

                                if (!TextUtils.isEmpty(str3)) {
                                    listdownload$downloadAll1 downLoad1 = new listdownload$downloadAll1(fragment, fragment.songList, str3);
                                    downLoad1.execute();
                                }

                                try {
                                    listItems.remove(position);
                                } catch (Exception ignored) {
                                }

                                try {
                                    notifyItemRemoved(position);
                                } catch (Exception ignored) {
                                }

                                try {
                                    notifyItemRangeChanged(position, listItems.size());
                                } catch (Exception ignored) {
                                }
                            } else {
                                String str4;
                                str4 = song.getTitle();
                                if (!TextUtils.isEmpty(str4)) {

                                    listdownload$downloadAll2 downLoad2 = new listdownload$downloadAll2(fragment, fragment.songList, str4);
                                    downLoad2.execute();

                                    try {
                                        listItems.remove(position);
                                    } catch (Exception ignored) {
                                    }

                                    try {
                                        notifyItemRemoved(position);
                                    } catch (Exception ignored) {
                                    }

                                    try {
                                        notifyItemRangeChanged(position, listItems.size());
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    });
                }


                int imageR = R.drawable.ic_file_download_black_24dp;


                if (!bookshow) {
                    int p1 = 1;
                    if (fragment.downloadTracker != null) {
                        Uri uri = Uri.parse(song.getUrlBook());
                        p1 = fragment.downloadTracker.isDownloaded(uri);
                        Download download = null;
                        // 0.7f marks that no percentage was read. Any other value is shown, e.g.
                        // 42.5 gives "42.50%", so an exact 0.7 % is never shown.
                        float cnt = 0.7f;
                        // 4 shows the progress of the file, 2 its size
                        if (p1 == 4) {
                            boolean showprogress = false;
                            try {
                                download = fragment.downloadTracker.getDownload(uri);
                            } catch (Exception ignored) {
                            }
                            if (download != null) {
                                try {
                                    cnt = download.getPercentDownloaded();
                                } catch (Exception exception) {
                                    cnt = 0.7f;
                                }
                                if (cnt != 0.7f) {
                                    showprogress = true;
                                }
                            }
                            if (showprogress) {
                                String str21 = "";
                                try {
                                    str21 = String.format("%.02f", cnt);
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(str21)) {
                                    String str22 = pushName;
                                    str22 += " Загружено: " + str21 + "%";
                                    userViewHolder.txtTitle.setText(str22);
                                }
                            }
                        } else if (p1 == 2) {
                            long size = 0;
                            try {
                                download = fragment.downloadTracker.getDownload(uri);
                            } catch (Exception ignored) {
                            }
                            if (download != null) {
                                try {
                                    size = download.contentLength;
                                } catch (Exception e) {
                                    size = 0;
                                }
                            }
                            if (size > 0) {
                                String str22 = "";
                                try {
                                    str22 = listdownload.humanReadableByteCount(size);
                                } catch (Exception ignored) {
                                }

                                if (!TextUtils.isEmpty(str22)) {
                                    String str21 = pushName;
                                    str21 += " Размер: " + str22;
                                    userViewHolder.txtTitle.setText(str21);
                                }
                            }
                        }
                    }

                    // Icon by result: 3 shows play, 4 shows delete, 2 keeps the download icon, and
                    // anything else shows upload. Book mode always uses the download icon.
                    if (p1 == 3) {
                        imageR = R.drawable.ic_play_arrow_black_24dp;
                    } else if (p1 == 4) {
                        imageR = R.drawable.ic_delete_black_24dp;
                    } else if (p1 != 2) {
                        imageR = R.drawable.ic_file_upload_24px;
                    }
                    userViewHolder.downloadButton.setImageResource(imageR);
                } else {
                    userViewHolder.downloadButton.setImageResource(imageR);
                }
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }
}
